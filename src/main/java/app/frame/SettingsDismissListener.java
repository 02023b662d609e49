/*
 * When the settings popup closes, it copies each DICOM field's text from MainActivity into
 * persistent preferences and into the matching static field of DicomConfig. Each value is stored
 * first, then cached, one field after another, with no check or trimming, so empty text is saved
 * as an empty string.
 */
package app.frame;

import app.device.PrefStore;

import android.widget.PopupWindow;

import com.mimero.pvus_android.MainActivity;

/**
 * 设置弹窗关闭时保存DICOM配置的监听
 */
public final class SettingsDismissListener implements PopupWindow.OnDismissListener {
    public final MainActivity activity;

    public SettingsDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss() {
        // 保存输入框中的配置
        String str;

        // The preference key for this field is "DCM1_THE_AE_TITLE", unlike the "DCM2_AE_TITLE"
        // pattern; loading code must use the same spelling.
        str = this.activity.dcm1AeTitle.getText().toString();
        PrefStore.getInstance(null)
                .writeString("DCM1_THE_AE_TITLE", str);
        DicomConfig.dcm1AeTitle = str;

        str = this.activity.dcm1Hospital.getText().toString();
        PrefStore.getInstance(null)
                .writeString("DCM1_HOSPITAL", str);
        DicomConfig.dcm1Hospital = str;

        // The dcm1Service input feeds both the DCM1_IP key and DicomConfig.dcm1Ip.
        str = this.activity.dcm1Service.getText().toString();
        PrefStore.getInstance(null)
                .writeString("DCM1_IP", str);
        DicomConfig.dcm1Ip = str;

        str = this.activity.dcm1Physician.getText().toString();
        PrefStore.getInstance(null)
                .writeString("DCM1_PHYSICIAN", str);
        DicomConfig.dcm1Physician = str;

        str = this.activity.dcm2AeTitle.getText().toString();
        PrefStore.getInstance(null)
                .writeString("DCM2_AE_TITLE", str);
        DicomConfig.dcm2AeTitle = str;

        str = this.activity.dcm2Ip.getText().toString();
        PrefStore.getInstance(null)
                .writeString("DCM2_IP", str);
        DicomConfig.dcm2Ip = str;

        // Ports stay as text; nothing here checks that they are numeric.
        str = this.activity.dcm2Port.getText().toString();
        PrefStore.getInstance(null)
                .writeString("DCM2_PORT", str);
        DicomConfig.dcm2Port = str;

        str = this.activity.mwlAeTitle.getText().toString();
        PrefStore.getInstance(null)
                .writeString("MWL_AE_TITLE", str);
        DicomConfig.mwlAeTitle = str;

        str = this.activity.mwlIp.getText().toString();
        PrefStore.getInstance(null)
                .writeString("MWL_IP", str);
        DicomConfig.mwlIp = str;

        // The worklist fields are written in the same store-then-cache order as the others.
        str = this.activity.mwlPort.getText().toString();
        PrefStore.getInstance(null)
                .writeString("MWL_PORT", str);
        DicomConfig.mwlPort = str;
    }
}
