package com.obderex.ERA_EDTA_2015.Activity;

import static com.obderex.ERA_EDTA_2015.Activity.JobSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 28-31: the My congress dashboard and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCongressTest {

    @Before
    public void freshServer() {
        resetServer();
    }

    @Test
    public void theDashboardShowsTheServersEPoints() {
        ActivityHome home = logIn(ANNA, ANNA_PASSWORD);
        ActivityMyCongress myCongress = tapInto(home.findViewById(R.id.btnMyCongress), ActivityMyCongress.class);
        TextView available = myCongress.findViewById(R.id.noAvailableEPoints);
        waitFor("the e-points", () -> available.getText().toString().equals("3"));
        assertEquals("0", ((TextView) myCongress.findViewById(R.id.noUsedEPoints)).getText().toString());
    }
}
