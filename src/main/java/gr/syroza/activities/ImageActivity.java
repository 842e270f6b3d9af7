package gr.syroza.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import gr.syroza.R;

import java.util.ArrayList;

/**
 * Full-screen gallery of a listing's photos, one per page, opened at the tapped one. The detail
 * screens pass the raw file names in "imageLinks" and the tapped index in "position".
 */
public class ImageActivity extends BaseActivity {

    private ViewPager pager;

    private ArrayList<String> imageLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);

        pager = (ViewPager) findViewById(R.id.pager);

        imageLinks = new ArrayList<>();
        int position = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getStringArrayList("imageLinks") != null) {
                imageLinks = extras.getStringArrayList("imageLinks");
            }
            position = extras.getInt("position", 0);
        }

        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(position);
    }

    /**
     * Same rule as the thumbnails: names not starting with "http" go under the logo base URL.
     */
    private String getImageUrl(String fileName) {
        if (fileName != null && !fileName.startsWith("http")) {
            return "https://www.syroza.gr/logos/" + fileName;
        }
        return fileName;
    }

    /**
     * One ImageView per photo, built when its page is needed and dropped when it leaves.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageLinks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ImageActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(ImageActivity.this)
                    .load(getImageUrl(imageLinks.get(position)))
                    .error(R.drawable.no_image)
                    .into(image);
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
