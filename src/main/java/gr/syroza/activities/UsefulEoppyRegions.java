package gr.syroza.activities;

import android.content.Intent;

import gr.syroza.models.useful.Regions;

/**
 * Lists the regions of one prefecture, passed in the "regions" extra by
 * UsefulEoppyNearMe. Tapping one opens UsefulEoppyDoctors searching in that region.
 */
public class UsefulEoppyRegions extends UsefulFuelsRegions {

    /**
     * UsefulEoppyDoctors searches in, and shows, the "region" it is given.
     */
    @Override
    protected void open(Regions region) {
        Intent intent = new Intent(this, UsefulEoppyDoctors.class);
        intent.putExtra("region", region.getDescription());
        startActivity(intent);
    }
}
