/*
 * Fills a viewer slot without showing any frame data: createView inflates a layout with time,
 * gain, mode and count labels and sets gain, mode and count to fixed text, while bindData and
 * reset do nothing. Visibility is set only through alpha, with onRestore making the labels opaque
 * when frozen and invisible otherwise. createView assigns the labels, so it must run before
 * onRestore or applyAlphaLevel.
 */
package app.viewer;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.frame.FrameContext;

final public class NullViewer extends BaseView {
    public TextView timeLabel;
    public TextView gainLabel;

    public NullViewer(Activity activity) {
        super(activity);
        // Bound to the constructing thread's Looper; a message whose what is 100001 writes the
        // current local time as yyyy-MM-dd HH:mm:ss into timeLabel.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100001) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    timeLabel.setText(df.format(date));
                }
            }
        };
    }

    @Override
    public final void reset() {

    }

    @Override
    public final void bindData(FrameContext ctx) {

    }

    @Override
    public final void onRestore(boolean isFreeze) {
        // Frozen gives alpha level 10, which is 255 (opaque); otherwise 0 (invisible).
        int alphaLevelLeft = isFreeze ? 10 : 0;
        this.applyAlphaLevel(alphaLevelLeft);
    }

    public final void applyAlphaLevel(int alphaLevel) {
        float alpha = (float) (255 * alphaLevel / 10);
        timeLabel.setTextColor(Color.argb((int) alpha, 255, 255, 255));
        gainLabel.setTextColor(Color.argb((int) alpha, 255, 255, 255));
    }

    /**
     * Builds a new viewer on every call; nothing is cached, unlike EnhanceViewer.getInstance.
     */
    public synchronized static NullViewer getInstance(Activity activity) {
        NullViewer viewer = new NullViewer(activity);
        return viewer;
    }

    @Override
    public final void createView(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = this.activity.getLayoutInflater();
        this.rootView = inflater.inflate(R.layout.null_viewer, null);
        this.timeLabel = (TextView) rootView.findViewById(R.id.null_timelabel);
        this.gainLabel = (TextView) rootView.findViewById(R.id.null_gainlabel);
        this.modeText = (TextView) rootView.findViewById(R.id.null_live_label);
        this.countText = (TextView) rootView.findViewById(R.id.null_count_label);
        this.container = (LinearLayout) rootView.findViewById(R.id.null_information);

        this.gainLabel.setText("--");
        Resources resource = this.rootView.getResources();
        this.modeText.setText(resource.getString(R.string.freeze));
        this.countText.setText("0/0");
    }
}
