package com.mimero.pvus_android;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bodygen.bodygen.R;

import app.device.PrefStore;
import app.frame.DicomConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DICOM and worklist nodes from the settings screen: edit, ping (127.0.0.1), save on close. Needs the ping binary (iputils-ping). */
@RunWith(RobolectricTestRunner.class)
public class DicomNodesTest {

    @Before
    public void fresh() {
        MainScreen.freshProcess();
    }

    @Test
    public void nodesAreEditedPingedAndSaved() throws Exception {
        MainActivity main = MainScreen.launch("en");
        SettingActivity s = MainScreen.openSettings(main);
        s.findViewById(R.id.dcm_setting).performClick();
        MainScreen.returnResult(main, s);
        assertTrue("the DICOM popup opens", main.dcmPopup != null && main.dcmPopup.isShowing());

        main.dcmView.findViewById(R.id.select_dicom2).performClick();
        main.dcm2AeTitle.setText("PACS1");
        main.dcm2Ip.setText("127.0.0.1");
        main.dcm2Port.setText("104");
        main.dcmView.findViewById(R.id.select_work_list).performClick();
        main.mwlAeTitle.setText("MWL1");
        main.mwlIp.setText("127.0.0.1");
        main.mwlPort.setText("105");

        // ping the DICOM node: the result popup tells of the answer, then closes
        main.dcmView.findViewById(R.id.dcm2_ping).performClick();
        assertTrue(main.pinging);
        long end = System.currentTimeMillis() + 8000;
        while (main.pinging && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertFalse("ping answered", main.pinging);
        TextView text = main.uploadSuccessView.findViewById(R.id.upload_success_tx);
        assertTrue("ping summary shown: " + text.getText(), text.getText().toString().contains("3 received"));

        // closing the popup saves the nodes
        main.dcmView.findViewById(R.id.dcm_mwl_close).performClick();
        PrefStore prefs = PrefStore.getInstance(null);
        assertEquals("127.0.0.1", prefs.readString("DCM2_IP", ""));
        assertEquals("PACS1", prefs.readString("DCM2_AE_TITLE", ""));
        assertEquals("104", prefs.readString("DCM2_PORT", ""));
        assertEquals("MWL1", prefs.readString("MWL_AE_TITLE", ""));
        assertEquals("105", prefs.readString("MWL_PORT", ""));
        assertEquals("127.0.0.1", DicomConfig.mwlIp);

        // opened again, the popup shows the saved nodes
        s = MainScreen.openSettings(main);
        s.findViewById(R.id.dcm_setting).performClick();
        MainScreen.returnResult(main, s);
        assertEquals("PACS1", main.dcm2AeTitle.getText().toString());
        assertEquals("105", main.mwlPort.getText().toString());
    }
}
