/*
 * Records microphone audio as AMR narrowband into a caller-named file under secret/voice/ on
 * external storage. start builds the target file and, only while no recorder is held, configures
 * and starts one. stop ends and releases that recorder. The soundFile field is shared so that stop
 * can check whether output was written.
 */
package secret.app.driftbottle;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class Record {

    private MediaRecorder mediaRecord = null;
    File soundFile;

    public void start(String str) {

            // When external storage is not mounted, start does nothing: soundFile keeps its old
            // value and no recorder is created.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {


                try {
                    soundFile = new File(Environment.getExternalStorageDirectory()
                            .getCanonicalFile() + "/secret/voice/" + str);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // soundFile is reassigned before this check, so a second start during a recording
                // only replaces the path, and stop then checks the new path.
                if (mediaRecord == null) {
                    mediaRecord = new MediaRecorder();

                    // MediaRecorder requires source, format and encoder to be set in this order,
                    // before setOutputFile and prepare.
                    mediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecord.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                    // 设置输出文件
                    mediaRecord.setOutputFile(soundFile.getAbsolutePath());
                    // 准备、开始
                    try {
                        mediaRecord.prepare();
                        mediaRecord.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // After a failed prepare or start, the recorder is released and cleared so
                        // that the next start call builds a fresh one.
                        mediaRecord.release();
                        mediaRecord = null;
                    }
                }
            }
        }



        // 停止录制
     public void stop() {
            if (mediaRecord != null) {
                // Stop only proceeds once the output file exists. Otherwise the recorder is only
                // released.
                if (soundFile.exists() == false) {
                    mediaRecord.release();
                    mediaRecord = null;
                    return;
                }

                mediaRecord.stop();
                mediaRecord.release();
                mediaRecord = null;

            }

    }

}
