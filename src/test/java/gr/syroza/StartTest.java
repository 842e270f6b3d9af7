/*
 * Checks under Robolectric that the home screen, started through run.startHome, fills its category
 * grid and puts the duty-pharmacies tile first. Before each test, setUp creates a fresh AppRun and
 * places the device at one Athens coordinate, and tearDown stops the run afterwards.
 */
package gr.syroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.syroza.activities.HomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.moveTo(37.9755, 23.7348);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void splashLeadsToTheHomeScreenWithItsCategoryTiles() {
        HomeScreenActivity home = run.startHome();
        GridView grid = home.findViewById(R.id.gridview);
        assertTrue(grid.getAdapter().getCount() > 0);
        // getView with a null convertView builds the first tile from scratch, so its text comes
        // straight from the adapter rather than from a recycled view.
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.text);
        assertEquals(home.getString(R.string.category_duty_pharmacies), first.getText().toString());
    }
}
