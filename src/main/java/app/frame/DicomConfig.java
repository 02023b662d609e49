/*
 * Holds the DICOM network settings as static strings for the worklist (MWL) and two destinations,
 * which SettingsDismissListener rewrites when the settings popup closes. setScreenBrightness maps
 * a value to the window brightness: -1 follows the system, other values of zero or below become 1,
 * and the rest are divided by 255, so 128 gives about 0.50. addRecord writes an exam's image as
 * JPEG, or its cine video, beside the saved .dcm with a marker header, then inserts a save_data
 * row. exportDcmFiles reads those rows back, copies each file and its .dcm under the app's Dcm
 * folder with the header removed, and registers them as media. findDcmFiles walks a directory tree
 * for .dcm paths.
 */
package app.frame;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mimero.pvus_android.sql.DBPaintInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.database.DatabaseHelper;
import app.database.ObjectPool;
import media.MediaHelper;
import preset.PresetManager;

public final class DicomConfig {

    /**
     * Worklist server settings, held as strings, with the port left unparsed.
     */
    public static String mwlAeTitle = "";
    public static String mwlIp = "";
    public static String mwlPort = "";

    /**
     * First destination settings; SettingsDismissListener fills dcm1Ip from the activity's
     * dcm1Service field.
     */
    public static String dcm1AeTitle = "";
    public static String dcm1Hospital = "";
    public static String dcm1Ip = "";
    public static String dcm1Physician = "";

    /**
     * Second destination settings, held as raw strings.
     */
    public static String dcm2AeTitle = "";
    public static String dcm2Ip = "";
    public static String dcm2Port = "";

    public static String cachedSettingL = "";
    public static String cachedSettingM = "";
    public static String cachedSettingN = "";
    public static String cachedSettingO = "";
    public static String cachedSettingP = "";
    public static String cachedSettingQ = "";
    public static String cachedSettingR = "";
    public static String cachedSettingS = "";
    public static String cachedSettingT = "";

    public static boolean enabled = false;

    /**
     * 根据传入的不同的参数来进行屏幕亮度设置
     * @param context context
     * @param screenBrightness screenBrightness
     */
    public static void setScreenBrightness(Context context, int screenBrightness) {
        // 获取当前窗口
        Window window = ((Activity) context).getWindow();

        // 获取窗口属性
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 亮度值为 255 最亮，屏幕为 0 最暗
        float finalScreenBrightness = (screenBrightness <= 0) ? 1 : screenBrightness;
        // -1.0f 跟随系统亮度
        // 1.0f 是系统最大亮度
        finalScreenBrightness = (screenBrightness == -1) ? -1.0f :
                finalScreenBrightness / 255.0f;
        // 设置屏幕亮度
        attributes.screenBrightness = finalScreenBrightness;
        // 修改窗口属性
        window.setAttributes(attributes);
    }



    // region dcm文件入库并添加.dcm .a/.b文件后缀
    /**
     * 复制文件方法；判断专用
     * @param sourceFile   要被复制的文件(Dcm文件)
     * @param targetFile  复制到的文件（（（上传文件夹里的.dcm/.jpg/.mp4文件））））
     * @param status 1为写头，2为去头，-1为什么都不干
     */
    public static void copyFileWithHeader(File sourceFile, File targetFile, int status)  {
        // Cuts the path at its last '/' so the target's parent folders can be created before the
        // stream is opened.
        String targetPath = targetFile.getPath();
        String substring = targetPath.substring(0, targetPath.lastIndexOf("/"));
        File fileDir = new File(substring);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        InputStream inputStream;
        FileOutputStream fileOutputStream;

        // Every IOException is only printed, so the caller cannot tell whether the copy failed
        // partway through.
        try {
            inputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(targetFile); //分装文件输出流，将文件写入设置的路径

            // Status 1 writes the nine-byte marker before the content, which produces the .a and
            // .b files.
            if (status == 1) { //写头
                fileOutputStream.write("HHHAAA555".getBytes()); //写 头  标识符 "HHHAAA555"
            }else if (status == 2) {
                // Status 2 reads as many bytes as the marker has into a throwaway array, so those
                // leading bytes are not copied. Any other status copies the file unchanged.
                inputStream.read("HHHAAA555".getBytes());
            }

            byte[] b = new byte[1024];
            int len;
            // read returns -1 only at end of file, which ends the loop; the file is copied in
            // 1024-byte chunks.
            while ((len = inputStream.read(b)) >= 0) { //(len）保存读取的文件内容，每次读多少字节，如果到buf文件尾，返回值为-1
                fileOutputStream.write(b, 0, len);
            }

            inputStream.close();
            fileOutputStream.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * 入库: beside the saved .dcm, the image as a JPEG (.a) or the cine's MP4 (.b) with the header,
     * then a save_data row of the patient with a thumbnail, the exam point and the LMP.
     */
    public static void addRecord(Context context, File dcmFile, Bitmap image, File video, PatientInfo patient) {
        // Drops the last four characters, the ".dcm" extension, so the companion files share the
        // same base name.
        String base = dcmFile.getPath().substring(0, dcmFile.getPath().length() - 4);
        // Without a video, the bitmap becomes a temporary .jpg that is deleted once its headered
        // copy exists.
        File source = video != null ? video : new File(base + ".jpg");
        if (video == null) {
            try (FileOutputStream out = new FileOutputStream(source)) {
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // ".b" marks a headered video and ".a" a headered JPEG; exportDcmFiles depends on these
        // two suffixes.
        File target = new File(base + (video != null ? ".b" : ".a"));
        copyFileWithHeader(source, target, 1);
        if (video == null) {
            source.delete();
        }
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        // The thumbnail is scaled to 160 px wide while keeping the aspect ratio. For example, an
        // 800×600 image gives a factor of 0.2 and a 160×120 thumbnail, saved as JPEG at quality
        // 80.
        ImageUtils.scaleBitmap(image, 160.0F / image.getWidth()).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
        ObjectPool pool = ObjectPool.getInstance(context);
        ContentValues values = new ContentValues();
        values.put("id", patient.id);
        values.put("name", patient.name);
        values.put("sex", patient.sex);
        // Age in whole years from milliseconds, using 31,557,600,000 ms, which is 365.25 days ×
        // 86,400,000. Someone born 40.9 such years ago is stored as 40.
        values.put("age", (int) ((System.currentTimeMillis() - patient.birthDate.getTime()) / 31557600000L));
        values.put("file_path", target.getPath());
        values.put("time", String.valueOf(System.currentTimeMillis()));
        values.put("login_type", pool.count);
        // Packs several values into one column: the Base64 thumbnail, then "_P_" with the preset
        // name for the current probe model, then "_LMP_" with the LMP date in epoch milliseconds.
        values.put("image_base64", Base64.encodeToString(thumb.toByteArray(), Base64.DEFAULT) + "_P_"
                + PresetManager.getInstance(context).getPresetName(ScanState.getProbeModel()) + "_LMP_" + patient.lmpDate.getTime());
        ((DatabaseHelper) pool.helper).getWritableDatabase().insert("save_data", null, values);
    }

    /**
     * 将Picture文件夹中的所有存在的dcm文件复制，到新创建的Dcm文件夹中。
     * @param activity 上下文
     */
    public static void exportDcmFiles(AppCompatActivity activity, ArrayList allPaintInfoList) {
        // Only a null list triggers the database read; an empty list exports nothing.
        if (allPaintInfoList == null) {
            // Without a list every saved row is exported.
            allPaintInfoList = new ArrayList();
            Cursor cursor = ((DatabaseHelper) ObjectPool.getInstance(activity).helper).getReadableDatabase()
                    .rawQuery("select file_path from save_data", null);
            while (cursor.moveToNext()) {
                DBPaintInfo info = new DBPaintInfo();
                info.filePath = cursor.getString(0);
                allPaintInfoList.add(info);
            }
            cursor.close();
        }
        // The export root is the "Dcm" folder in the app's external files directory, created if
        // absent.
        File sdDir = new File(activity.getExternalFilesDir(null), "Dcm");
        if (!sdDir.exists()) {
            sdDir.mkdirs();
        }

        for (int i = 0; i < allPaintInfoList.size(); i++) {
            // Each entry's filePath is expected to point at a headered .a or .b file inside a
            // Pictures directory.
            String showPath = ((DBPaintInfo) allPaintInfoList.get(i)).filePath;

            // region jpg和mp4处理
            String showPathSubstring = showPath
                    .substring(showPath.indexOf(Environment.DIRECTORY_PICTURES) +
                            Environment.DIRECTORY_PICTURES.length())
                    .substring(2);
            // Takes the part of the path after the Pictures directory name and drops the next two
            // characters; what remains becomes the relative path under Dcm.
            if (showPathSubstring.endsWith(".a")) { //jpg
                String dcmShowPath = showPathSubstring
                        .substring(0, showPathSubstring.indexOf(".a")) + ".jpg";
                File Dir = new File(sdDir, dcmShowPath);

                File fromFile = new File(showPath);
                // Status 2 removes the marker so the exported .jpg is a plain JPEG before it is
                // added to the media store.
                copyFileWithHeader(fromFile, Dir, 2); //去掉前头
                MediaHelper.addImage(activity, Dir.getPath(), Dir.getName());
            } else if (showPathSubstring.endsWith(".b")) { //mp4
                String dcmShowPath = showPathSubstring
                        .substring(0, showPathSubstring.indexOf(".b")) + ".mp4";
                File Dir = new File(sdDir, dcmShowPath);

                File fromFile = new File(showPath);
                // Same for video: the header is removed and the .mp4 is registered as a video.
                copyFileWithHeader(fromFile, Dir, 2); //去掉前头
                MediaHelper.addVideo(activity, Dir.getPath(), Dir.getName());
            }
            // endregion

            // region dcm处理
            if (showPath.endsWith(".a") || showPath.endsWith(".b")) { //dcm
                // Builds the same relative path again, then swaps the two-character ".a" or ".b"
                // suffix for ".dcm".
                String showPathSubstring2 = showPath
                        .substring(showPath.indexOf(Environment.DIRECTORY_PICTURES) +
                                        Environment.DIRECTORY_PICTURES.length())
                        .substring(2);
                String dcmShowPath1 = showPathSubstring2
                        .substring(0, showPathSubstring2.length() - 2) + ".dcm";
                File Dir = new File(sdDir, dcmShowPath1);

                // The source .dcm sits beside the headered file with the same base name, as
                // addRecord created it.
                String fromFileStr = showPath
                        .substring(0, showPath.length() - 2) + ".dcm";
                File fromFile = new File(fromFileStr);
                // Status -1 copies the DICOM file byte for byte.
                copyFileWithHeader(fromFile, Dir, -1); //什么都不干
            }
            // endregion
        }
    }
    // endregion

    // region 递归遍历文件，并获取所有文件
    /**
     * 判断文件夹,递归遍历
     * @param mFile 路径
     */
    public static ArrayList<String> findDcmFiles(File mFile) {
        // Returns absolute paths of every .dcm file at any depth; a plain file or a missing path
        // gives an empty list.
        ArrayList<String> arrayList = new ArrayList<>();

        if (mFile.isDirectory()) { //判断是否文件夹目录
            // 判断是文件夹目录，则获取该目录下的所有文件
            File[] files = mFile.listFiles();
            // listFiles returns null when the folder cannot be read, which is treated as empty.
            if (files == null) {
                return arrayList;
            }
            // 遍历 files[] 数组
            for (File file : files) {
                if (file.isDirectory()) { // 目录是否为文件夹？
                    // 回调自身继续查询; 下一级子目录
                    arrayList.addAll(findDcmFiles(file));
                } else { //目录是文件
                    // 按条件匹配 以.dcm结尾的文件路径
                    String filePath = file.getAbsolutePath();
                    // The match is case-sensitive, so ".DCM" files are skipped.
                    if (filePath.endsWith(".dcm")) {
                        arrayList.add(filePath);
                    }
                }
            }
        }

        return arrayList;
    }
    // endregion
}
