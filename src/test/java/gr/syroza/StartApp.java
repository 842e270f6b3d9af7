package gr.syroza;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.syroza.activities.HomeScreenActivity;

/**
 * The app's start: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the replacement server, puts the device in Athens, launches the launcher activity and
 * prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        AppRun.moveTo(37.9755, 23.7348);
        HomeScreenActivity home = run.startHome();
        System.out.println("=== The home screen ===");
        System.out.print(AppRun.screenText(home.getWindow().getDecorView()));
        run.stop();
    }
}
