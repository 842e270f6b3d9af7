/*
 * Finds category and region names that begin with what the user typed, for autocomplete
 * suggestions. The constructor keeps the categories and wraps each region in a RegionWrapper with
 * an empty normalized name. getPredictiveListCategories and getPredictiveListRegions upper-case
 * the input, test each entry with the getStart helpers in priority order, and return the matches
 * grouped by the first test that hit. Because the tests are chained with else-if, each entry lands
 * in at most one group. The two getKey overloads test containment rather than prefixes.
 */
package gr.syroza.components;

import android.util.Log;

import gr.syroza.models.other.Category;
import gr.syroza.models.other.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteComponent {

    private List<Category> categories;
    private List<RegionWrapper> regions;
    /**
     * Holds the caller's region list as given and is returned by getRegions; regions holds the
     * wrappers that are actually searched.
     */
    private List<Region> regionsStart;


    private String getKey(String key, Category c){

        String buscat3 = c.getBuscat3_Upper();
        String buscat2 = c.getBuscat2_Upper();
        String synonyms = c.getBuscat3_Synonyms();

        // Synonyms are one string split on exactly " , " with the spaces, so "A , B" yields "A"
        // and "B" while "A,B" stays a single item.
        String[] list = synonyms.split(" , ");

        // Search in the synonyms..//
        for(String s: list){
            if(s.contains(key))
                return c.getBuscat3();
        }


        // This is a containment test, not a prefix test: key "ART" matches a buscat3 of "SMART
        // SHOP". It relies on the caller having upper-cased the key to match the upper-case
        // fields.
        if(buscat3.contains(key) || buscat2.contains(key))
            return c.getBuscat3();
        return null;
    }

    private String getStartKey(String key, Category c){

        String buscat3U= c.getBuscat3_Upper();
        String buscat2U = c.getBuscat2_Upper();
        // Both the stored upper-case fields and a fresh default-locale upper-casing of the plain
        // names are checked, so a match succeeds if either form begins with the key.
        String buscat3 = c.getBuscat3().toUpperCase(Locale.getDefault());
        String buscat2 = c.getBuscat2().toUpperCase(Locale.getDefault());

        if(buscat2U.trim().startsWith(key) || buscat3U.trim().startsWith(key) || buscat2.trim().startsWith(key) || buscat3.startsWith(key) )
            return c.getBuscat3();

        return null;
    }

   private String getKey(String key, RegionWrapper r){
       Region reg = r.region;
        String pref = reg.getPrefecture_Upper();
        String region = reg.getRegion();
        String synonyms = reg.getRegion_Synonym();

       String[] list = synonyms.split(" , ");

       // Search in the synonyms..//
       for(String s: list){
           if(s.contains(key))
               return region+", "+pref;
       }

        String normalizedRegion = reg.getRegion_Soundex();

        if(pref.contains(key) || region.contains(key)|| normalizedRegion.contains(key))
           return reg.getRegion()+", "+pref;
       return null;
    }

    private String getStartKey(String key,RegionWrapper r){
        Region reg = r.region;
        String prefU = reg.getPrefecture_Upper().trim();
        String regU = reg.getRegion().toUpperCase(Locale.getDefault());
        String normalizedRegion = reg.getRegion_Soundex().toUpperCase(Locale.getDefault());

        Log.d("AutocompleteComponent","Region: "+regU+" key: "+key);

        // Wrappers built in this class carry an empty normalizedRegion, which starts with the key
        // only when the key is empty, and then every region matches; otherwise the soundex and
        // upper-cased region names decide.
        if(r.normalizedRegion.trim().startsWith(key) || normalizedRegion.trim().startsWith(key) ||  regU.trim().startsWith(key))
            return reg.getRegion()+", "+prefU;

        return null;
    }


    private String getStartPrefecture(String key,RegionWrapper r){
        Region reg = r.region;
        String prefU = reg.getPrefecture_Upper().trim();
        if(prefU.startsWith(key))
            return reg.getRegion()+", "+prefU;

        return null;
    }


    private String getStartSynonym(String key, RegionWrapper r){
        Region reg = r.region;
        String pref = reg.getPrefecture_Upper();
        String region = reg.getRegion();
        String synonyms = reg.getRegion_Synonym();

        String[] list = synonyms.split(" , ");

        // Search in the synonyms..//
        for(String s: list){

            // Each synonym is trimmed before the prefix test, unlike in the category overload
            // below.
            if(s.trim().startsWith(key))
                return region+", "+pref;
        }

        return null;

    }

    private String getStartSynonym(String key, Category c){

        String synonyms = c.getBuscat3_Synonyms();

        String[] list = synonyms.split(" , ");

        for(String s: list){
            if(s.startsWith(key))return c.getBuscat3();

        }
        return null;
    }



    public AutocompleteComponent(List<Category> categories,List<Region> regions) {
        this.categories = categories;
        this.regions = new ArrayList<>();

        this.regionsStart = regions;

        if(regions!=null) {
            for (Region r : regions) {

                this.regions.add(new RegionWrapper(r, ""));

            }
        }
    }

    public List<String> getPredictiveListCategories(String text){

        // start and timer only time the search for the log.
        long start = System.currentTimeMillis();
        List<String> finalCategoryList = new ArrayList<>();
        List<String> StartCategoryList ;
        List<String> StartCategoryListSyn ;

        // Returns null, not an empty list, when no categories were given.
        if(categories==null) return null;



        text = text.toUpperCase(Locale.getDefault());

        StartCategoryList = new ArrayList<>();
        StartCategoryListSyn = new ArrayList<>();

        String returnBuscat3=null;
        String returnBuscat3Syn = null;

        // MATCH STARTS WITH ...
        for(Category c: categories){
            // Because of the else-if, a category that matches by name is never also tested against
            // its synonyms.
            if((returnBuscat3 = this.getStartKey(text,c))!=null){
                StartCategoryList.add(returnBuscat3);
            }else if((returnBuscat3Syn = this.getStartSynonym(text,c))!=null){
                StartCategoryListSyn.add(returnBuscat3Syn);
            }


    }





        // Name matches come before synonym-only matches, and each group keeps the order of the
        // categories list.
        finalCategoryList.addAll(StartCategoryList);
        finalCategoryList.addAll(StartCategoryListSyn);

        long timer = (System.currentTimeMillis() - start);
        Log.d("Timer",""+timer);
        return finalCategoryList;
    }


    public List<String> getPredictiveListRegions(String locationText){

        if(regions==null) return null;

        List<String> StartListsRegion ;
       List<String> StartListsSynonym ;
        List<String> StartListsPrefecture ;

        // The key is upper-cased with the default locale, as the region fields are in the helpers.
        locationText = locationText.toUpperCase(Locale.getDefault());

        StartListsRegion = new ArrayList<>();
        StartListsSynonym = new ArrayList<>();
        StartListsPrefecture = new ArrayList<>();

        String returnRegion=null;

        // MATCH STARTS WITH ...
        for(RegionWrapper r: regions){
            if((returnRegion = this.getStartKey(locationText,r))!=null){
                StartListsRegion.add(returnRegion);
            }
            else if((returnRegion = this.getStartSynonym(locationText,r))!=null){
                StartListsSynonym.add(returnRegion);
            }
            else if((returnRegion = this.getStartPrefecture(locationText,r))!=null){
                StartListsPrefecture.add(returnRegion);
            }

        }

        List<String> finalList = new ArrayList<>();
        finalList.addAll(StartListsRegion);
        finalList.addAll(StartListsSynonym);
        finalList.addAll(StartListsPrefecture);

        for(String s:StartListsRegion)
            Log.d("AutocompleteComponent",s);

        return finalList;
    }


    // Getters and Setters

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Region> getRegions() {
        return regionsStart;
    }

    /**
     * regionsStart is replaced, but the new wrappers are appended to those already built rather
     * than replacing them; a null argument throws in the loop.
     */
    public void setRegions(List<Region> regions) {
        this.regionsStart = regions;

        for (Region r: regions) {
            this.regions.add(new RegionWrapper(r,""));
        }
    }


    /**
     * Pairs a region with a normalized name that getStartKey uses as an extra prefix key.
     */
    public class RegionWrapper{
        public Region region;
        public String normalizedRegion;

        public RegionWrapper(Region region, String normalizedRegion){
            this.region = region;
            this.normalizedRegion = normalizedRegion;
        }

    }

    }
