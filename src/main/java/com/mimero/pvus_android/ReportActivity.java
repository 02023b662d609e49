/*
 * Shows a one-page report built from the Intent's "data" bundle. A patient record fills the text
 * rows, and up to four image files are decoded and laid out; when there are two to four, they are
 * scaled to half the screen width. The save button renders the whole scroll content to one bitmap,
 * saves it to the gallery and finishes the screen. Finishing lets onDestroy delete the image files
 * whose paths came in the bundle.
 */
package com.mimero.pvus_android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.frame.ImageUtils;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.sql.DBPaintInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportActivity extends AppCompatActivity {


    /**
     * Kept as a field so the save listener can reach the scroll container whose content it
     * renders.
     */
    public ScrollView scrollView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_new);
        this.scrollView = findViewById(R.id.report_scroll);

        Intent intent = getIntent();
        Bundle bundle=intent.getBundleExtra("data");

        // Each path is decoded here and deleted when the screen finishes (onDestroy), so the image
        // files do not outlive it and a recreated screen still finds them; a null bundle or list
        // fails here.
        List<String> imgs=bundle.getStringArrayList("images");

        // The patient record is optional; without it, the patient rows keep their layout text and
        // the saved file gets a time-stamped name.
        DBPaintInfo patient1=bundle.getParcelable("patient");

        // Captured by the save listener below, which names the saved file after it.
        final DBPaintInfo patient = patient1 ;

        if (patient != null) {
            TextView report_name=findViewById(R.id.report_name);
            report_name.setText(getResources().getString(R.string.name)+patient.name);

            TextView report_gender=findViewById(R.id.report_gender);
            // Only sex code 1 shows the male label; any other value shows female.
            if(patient.sex==1){
                report_gender.setText( getResources().getString(R.string.sex)+getResources().getString(R.string.Male));
            }else {
                report_gender.setText(getResources().getString(R.string.sex)+getResources().getString(R.string.Female));
            }
            TextView report_age=findViewById(R.id.report_age);
            report_age.setText( getResources().getString(R.string.age)+patient.age);
            TextView report_id=findViewById(R.id.report_id);
            report_id.setText( getResources().getString(R.string.id)+patient.id);

            TextView report_point=findViewById(R.id.report_point);
            String str=patient.pValue;
            // Looks up a string resource whose name equals pValue, so a stored key can show as
            // localized text; getIdentifier returns 0 when no such resource exists, and then the
            // raw value is shown.
            int resID = getResources().getIdentifier(str, "string", getPackageName());
            if(resID!=0){
                report_point.setText( getResources().getString(R.string.point)+getResources().getString(resID));
            }else {
                report_point.setText( getResources().getString(R.string.point)+patient.pValue);
            }

            TextView report_lmp=findViewById(R.id.report_lmp);
            TextView report_lmp_edd=findViewById(R.id.report_lmp_edd);
            // The dates appear only when pValue names the obstetric string resource and an LMP
            // time in epoch milliseconds is stored; 0 or less means none.
            if(resID==R.string.obstetric&&patient.lmpValue>0){
                SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(patient.lmpValue);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Expected delivery date: nine months and seven days after the LMP
                Calendar calendarj = Calendar.getInstance();
                // Calendar is lenient by default, so overflowing fields roll forward: a month
                // index of 10 plus 9 gives 19, which becomes month index 7 of the next year, and a
                // day past the month's end rolls into the next month.
                calendarj.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+9,calendar.get(Calendar.DATE)+7);

                report_lmp.setText(getResources().getString(R.string.lmp)+sdf.format(date));
                report_lmp_edd.setText(getResources().getString(R.string.edd_lmp)+sdf.format(calendarj.getTime()));

            }else {
                // Blank texts keep both rows empty for reports that are not obstetric or have no
                // LMP.
                report_lmp.setText("");
                report_lmp_edd.setText("");
            }
        }





        // decodeFile returns null for a path it cannot read or decode, and that null stays in the
        // list at its position.
        List<Bitmap> bitmapList=new ArrayList<>();
        for (String url : imgs) {
           Bitmap bmp = BitmapFactory.decodeFile(url);
            bitmapList.add(bmp);
        }

        ImageView imageView1=findViewById(R.id.report_img1);
        ImageView imageView2=findViewById(R.id.report_img2);
        ImageView imageView3=findViewById(R.id.report_img3);
        ImageView imageView4=findViewById(R.id.report_img4);

        // One image is shown at its own size and the other three views are removed; zero images or
        // more than four match no branch and leave the layout as defined.
        if(bitmapList.size()==1){
            imageView1.setImageBitmap(bitmapList.get(0));
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);
            imageView4.setVisibility(View.GONE);

        } else if(bitmapList.size()==2){

            Bitmap bitmap=bitmapList.get(0);
            // The factor fits the first image to half the screen width and is applied to every
            // image: a 1080-pixel screen and a 2160-pixel first image give 540 / 2160 = 0.25.
            float screenWidth =MyApplication.getScreenWidth()/2.0F;
            float sclae=screenWidth/(float)bitmap.getWidth();
            imageView1.setImageBitmap(ImageUtils.scaleBitmap(bitmap,sclae));
            imageView2.setImageBitmap(ImageUtils.scaleBitmap(bitmapList.get(1),sclae));
            imageView3.setVisibility(View.GONE);
            imageView4.setVisibility(View.GONE);


        }else if(bitmapList.size()==3){
            Bitmap bitmap=bitmapList.get(0);
            float screenWidth =MyApplication.getScreenWidth()/2.0F;
            float sclae=screenWidth/(float)bitmap.getWidth();
            imageView1.setImageBitmap(ImageUtils.scaleBitmap(bitmap,sclae));
            imageView2.setImageBitmap(ImageUtils.scaleBitmap(bitmapList.get(1),sclae));
            imageView3.setImageBitmap(ImageUtils.scaleBitmap(bitmapList.get(2),sclae));
            // INVISIBLE rather than GONE keeps the fourth view's room in the layout.
            imageView4.setVisibility(View.INVISIBLE);


        }else if(bitmapList.size()==4){
            Bitmap bitmap=bitmapList.get(0);
            float screenWidth =MyApplication.getScreenWidth()/2.0F;
            float sclae=screenWidth/(float)bitmap.getWidth();
            imageView1.setImageBitmap(ImageUtils.scaleBitmap(bitmap,sclae));
            imageView2.setImageBitmap(ImageUtils.scaleBitmap(bitmapList.get(1),sclae));
            imageView3.setImageBitmap(ImageUtils.scaleBitmap(bitmapList.get(2),sclae));
            imageView4.setImageBitmap(ImageUtils.scaleBitmap(bitmapList.get(3),sclae));
        }
//      保存报告事件
        findViewById(R.id.save_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity activity =  ReportActivity.this;
                ScrollView scrollView = activity.scrollView;
                // Summing the children's heights covers the whole scrolled content, not only the
                // visible part, and draw() paints all of it at the view's width.
                int h = 0;
                for (int i = 0; i < scrollView.getChildCount(); i++) {
                    h += scrollView.getChildAt(i).getHeight();
                }
                Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
                scrollView.draw(new Canvas(bitmap));
                // The report file is named after the patient, or after the time without one.
                ImageUtils.saveToGallery(activity, bitmap, (patient != null ? patient.name : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))+".jpg");

                Toast.makeText(activity, R.string.save_report_success, Toast.LENGTH_SHORT).show();
                // Finishing makes isFinishing() true in onDestroy, so the source image files are
                // deleted after the report is saved.
                activity.finish();
            }
        });

//        返回
        findViewById(R.id.report_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.this.finish();
            }
        });
        TextView report_date=findViewById(R.id.report_date);
        // The report date is the current date when the screen is created.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");

        report_date.setText(getResources().getString(R.string.report_date)+sdf.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            // The paths are read again from the Intent the activity was started with, so the list
            // decoded in onCreate is the one deleted.
            for (String url : getIntent().getBundleExtra("data").getStringArrayList("images")) {
                new File(url).delete();
            }
        }
    }
}
