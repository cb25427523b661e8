/*
 * Runs the audio recording as a foreground service, driven by local broadcasts with the action
 * "activity_to_service" and by phone call state. A background thread reads PCM frames from
 * AudioRecord and appends them to the raw recording file. It posts elapsed-time updates to the
 * main thread through handler, where the static RecordingCallback receives them. Pausing joins the
 * thread. Resuming seeks the writer to framesRecorded so new audio continues the same file.
 * Finishing runs a RecordingTask that encodes the raw file into the output format, deletes the raw
 * file and then stops the service.
 */
package com.dordaren.voice.audio.recorder.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordaren.voice.audio.recorder.MainActivity;
import com.dordaren.voice.audio.recorder.R;

import java.io.File;

import util.AppSettings;
import util.AudioEncoder;
import util.AudioFile;
import util.M4aEncoder;
import util.RecordingManager;
import util.RecordingParams;
import util.RecordingTask;
import util.ThreeGpEncoder;
import util.WavEncoder;

//--------------------------Service Class  ----------------------------
public class MyService extends Service
{
    /**
     * Shared by every notify and startForeground call, so each new notification replaces the
     * previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 100;
    /**
     * Guards bufferSize, which updateBufferSize writes and the recording thread reads at the top
     * of each loop pass.
     */
    public final Object lock = new Object();
    /**
     * Static, so a callback set before the service exists is still used, and every status,
     * progress and save report goes to this single listener.
     */
    public static RecordingCallback callback;

    public Context context;
    public File outputFile;
    public RecordingManager storage;


    /**
     * Static flag read by notifyProgress and CallStateListener; true between a start or resume and
     * the next pause, done, cancel or error.
     */
    public static boolean recordingActive = false;

    /**
     * Read from AppSettings in onCreate, or forced to 8000 below API 23; it must be non-zero
     * because notifyProgress divides by it.
     */
    public int sampleRate;                     // Recording sampling rate

    // Callback used to report recording progress and state changes
    public interface RecordingCallback {
      void onProgress(String time, Boolean active, Boolean error);

        void onStatusChanged(String status);

        void onSaveProgress(int percent, Boolean complete, String fileName);

    }

    public static RecordingCallback getCallback() {
        return callback;
    }

    //--------------------------- Public Methods -----------------------------------

    public void cancelRecording(final Runnable onFinished){
        // Interrupts without join, unlike stopRecordingThread, so the thread may still be closing
        // the writer when the file below is deleted.
        if (recordingThread != null) {
            recordingThread.interrupt();
            recordingThread = null;
        }

        // Removes the raw recording, so a later restoreProgress finds no file and reports zero
        // time.
        storage.delete(storage.getRecordingFile());

        onFinished.run();
    }

    public void saveRecording(final Runnable onFinished) {
        try {
            outputFile = storage.createOutputFile();

        } catch (RuntimeException e) {
            // If the output file cannot be created, the raw recording stays and the error is shown.
            handleRecordingError();
            return;
        }
        final File input = storage.getRecordingFile();
        final File output = outputFile;

        // passing recording params to build the sound encoder
        RecordingParams rparams = buildRecordingParams();

        // Initialize the sound encoder
        AudioEncoder encoder = null;
        // An encoding other than "wav", "m4a" or "3gp" leaves encoder null when it reaches
        // RecordingTask.
        String encoding = AppSettings.getEncoding(this);

        // Each comparison is independent, and only one can match a given encoding string.
        if (encoding.equals("wav"))
            encoder = new WavEncoder(rparams, output);
        if (encoding.equals("m4a"))
            encoder = new M4aEncoder(rparams, output);
        if (encoding.equals("3gp"))
            encoder = new ThreeGpEncoder(rparams, output);
        final RecordingTask task = new RecordingTask(this, input, encoder);
        // Reports 0 percent here because the task has not started yet; the later callbacks
        // carry task.getPercent().
        if(getCallback() != null) getCallback().onSaveProgress(0, false, outputFile.getName());
        // The three runnables are passed as progress, completion and a third no-op handler; only
        // completion deletes the raw input and calls onFinished.
        task.start(new Runnable() {
            @Override
            public void run() {
                if(MyService.getCallback() != null) MyService.getCallback().onSaveProgress(task.getPercent(), false, outputFile.getName());
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The raw file is deleted only after encoding completes, so an interrupted save
                // leaves it for another attempt.
                storage.delete(input);
                if(MyService.getCallback() != null) MyService.getCallback().onSaveProgress(task.getPercent(), true, outputFile.getName());

                onFinished.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Runs on the main thread when posted from the recording thread's catch block; it stops and
     * joins that thread before reporting the error and ending the service.
     */
    public void handleRecordingError() {
        stopRecordingThread();

        recordingActive = false;

        if(callback !=null){
            callback.onStatusChanged("error.recording");
        }

        stopSelf();
    }

        //--------------------------- Private Methods -----------------------------------

    public RecordingParams buildRecordingParams() {
        // Maps the static AudioFile format fields to encoder parameters; for stereo 16-bit PCM at
        // 44100 Hz this gives (2, 44100, 16), and any other channel or encoding value falls back
        // to 1 channel or 8 bits.
        int channels = (AudioFile.channelConfig == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
        int bps = (AudioFile.audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8;
        return new RecordingParams(channels, sampleRate, bps);
    }

    public final boolean hasPendingActivity(int id) {

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pending;
        // FLAG_NO_CREATE makes getActivity return null instead of creating one, so the result is
        // true only if a matching MainActivity PendingIntent with this request code already
        // exists.
        pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_NO_CREATE);
        return (pending != null);


    }


    // ---------------- Recording Handler and Thread stuff ----------

    public Handler handler = new Handler();
    /**
     * Non-null only while a recording thread is running or has not yet been cleared by
     * stopRecordingThread or cancelRecording.
     */
    public Thread recordingThread;

    /**
     * Counts frames: the loop adds readNew after halving it for stereo, and notifyProgress
     * divides it by sampleRate to get seconds.
     */
    public long framesRecorded;
    /**
     * Set to 2 for stereo and 1 for mono by updateBufferSize; the loop reallocates buffer whenever
     * its length differs from this.
     */
    public int bufferSize;


    /**
     * Seeds framesRecorded from an existing raw file's duration, so the first thread seeks past
     * audio already on disk, and shows that time at once.
     */
    public void restoreProgress() {

        long time = 0;

        if(storage.getRecordingFile().exists()) {
            AudioFile fileReader = new AudioFile(storage.getRecordingFile());
            time = fileReader.getDuration();
            framesRecorded = time;
        }
        notifyProgress(time);
    }

    public void setNotificationActions(RemoteViews rvNotification) {

        Intent intentResume = new Intent(getApplicationContext(), NotificationActionReceiver.class);
        intentResume.setAction("audio.resume");
        // All four PendingIntents use request code 0 but differ by action, so they stay distinct
        // and FLAG_UPDATE_CURRENT refreshes each one separately.
        PendingIntent pendingResume = PendingIntent.getBroadcast(getApplicationContext(), 0, intentResume, PendingIntent.FLAG_UPDATE_CURRENT);
        rvNotification.setOnClickPendingIntent(R.id.notification_resume, pendingResume);

        Intent intentPause = new Intent(getApplicationContext(), NotificationActionReceiver.class);
        intentPause.setAction("audio.pause");
        PendingIntent pendingPause = PendingIntent.getBroadcast(getApplicationContext(), 0, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
        rvNotification.setOnClickPendingIntent(R.id.notification_pause, pendingPause);

        Intent intentDone = new Intent(getApplicationContext(), NotificationActionReceiver.class);
        intentDone.setAction("audio.done");
        PendingIntent pendingDone = PendingIntent.getBroadcast(getApplicationContext(), 0, intentDone, PendingIntent.FLAG_UPDATE_CURRENT);
        rvNotification.setOnClickPendingIntent(R.id.notification_stop, pendingDone);

        Intent intentCancel = new Intent(getApplicationContext(), NotificationActionReceiver.class);
        intentCancel.setAction("audio.cancel");
        PendingIntent pendingCancel = PendingIntent.getBroadcast(getApplicationContext(), 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
        rvNotification.setOnClickPendingIntent(R.id.notification_cancel, pendingCancel);

    }

    /**
     * Channels exist only from API 26; the id "default" must match the one passed to
     * Notification.Builder in showNotification, and creating it again with the same id does not
     * add a second channel.
     */
    public void createNotificationChannel(NotificationManager notificationManager) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            int importance = NotificationManager.IMPORTANCE_LOW;

            String description = "Video Download";
            String channelName = "Download";

            NotificationChannel channel = new NotificationChannel("default", channelName, importance);

            channel.setDescription(description);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);

        }
    }

    /**
     * Rebuilds the whole notification on each state change; msg decides which button shows, pause
     * while recording and resume otherwise.
     */
    public void showNotification(String msg){
        RemoteViews rvNotification = new RemoteViews(getPackageName(), R.layout.notification_small);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotificationChannel(manager);

        Notification.Builder mBuilder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(this, "default");
        } else {

            mBuilder = new Notification.Builder(this);
            //code for lower APIs
        }


        PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MainActivity.class), 0);
        manager.cancel(NOTIFICATION_ID);
        String appName = context.getResources().getString(R.string.app_name);

        // Exact string match against the recording resource; any other message, such as the paused
        // text, shows the resume button.
        if(msg.equals(context.getResources().getString(R.string.recording))){
            rvNotification.setViewVisibility(R.id.notification_pause, View.VISIBLE);
            rvNotification.setViewVisibility(R.id.notification_resume, View.GONE);
        }else {
            rvNotification.setViewVisibility(R.id.notification_pause, View.GONE);
            rvNotification.setViewVisibility(R.id.notification_resume, View.VISIBLE);
        }


        Notification notification = mBuilder
                .setContentTitle(appName)
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_audiosource)
                .setContentIntent(pending)
                .setAutoCancel(true).build();

        notification.contentView = rvNotification;
        rvNotification.setTextViewText(R.id.txtnotitile, appName);
        rvNotification.setTextViewText(R.id.txtnoticontent, msg);
        rvNotification.setImageViewResource(R.id.imageView, R.mipmap.ic_launcher);

        setNotificationActions(rvNotification);

        // These builder settings come after the first build() above, so only the later build()
        // calls below carry them.
        mBuilder.setOngoing(true);

        mBuilder.setSound(null);// Remove tone
        mBuilder.setDefaults(0); // Remove vibration
        mBuilder.setOnlyAlertOnce(true);

        createNotificationChannel(manager);



        // A foreground service must call startForeground with a notification to stay running.
        manager.notify(NOTIFICATION_ID, mBuilder.build());
        startForeground(NOTIFICATION_ID, mBuilder.build());

        if (hasPendingActivity(NOTIFICATION_ID)){
            manager.notify(NOTIFICATION_ID, mBuilder.build());
            startForeground(NOTIFICATION_ID, mBuilder.build());
        }
        else {
            manager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /*--------------------------------------------------------------------------
    ---------------------- Thread for sampling   ---------------------------
    ----------------------------------------------------------------------------*/
    public void startRecordingThread() {
        // The previous thread is stopped and waited for before the new one starts.
        stopRecordingThread();
        // The thread owns the writer and recorder it opens and always closes and releases them in
        // finally, whether the loop ends by interrupt, failed read or exception.
        recordingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Urgent audio priority lowers the chance that AudioRecord's buffer overruns
                    // between reads.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    //--------------- Begin thread loop -----------------------
                    short[] buffer = null;
                    AudioFile writer = null;
                    AudioRecord recorder = null;
                    try {

                        writer = new AudioFile(storage.getRecordingFile());

                        // Positions the writer after the frames already recorded, so a resumed
                        // session appends instead of overwriting.
                        writer.seekTo(framesRecorded);

                        int minBufferSize = AudioRecord.getMinBufferSize(
                                sampleRate, AudioFile.channelConfig, AudioFile.audioFormat);
                        // getMinBufferSize returns a negative error code for an unsupported rate,
                        // channel or format combination, which ends the thread through the catch
                        // block.
                        if (minBufferSize <= 0)
                            throw new RuntimeException(
                                    "Unable to initialize AudioRecord: Bad audio values");
                        // About one second of samples per channel, for example 44100 Hz stereo
                        // gives 88200; the larger of this and the minimum becomes the AudioRecord
                        // buffer.
                        int bufferBytes = sampleRate * (AudioFile.channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
                        int recordBufferSize = Math.max(bufferBytes, minBufferSize);
                        recorder = new AudioRecord(AppSettings.getAudioSource(context),
                                sampleRate, AudioFile.channelConfig, AudioFile.audioFormat, recordBufferSize);
                        // We should get initialised now.  Check it:
                        if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
                            throw new RuntimeException("Unable to initialize AudioRecord");
                        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
                            handleRecordingError();

                        long last = System.currentTimeMillis();

                        // Recording starts only after the state checks, and the wall-clock
                        // reference is taken just before it.
                        recorder.startRecording();
                        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            recorder.stop();
                            handleRecordingError();
                        }


                        // reportInterval spans one second of audio in mono, but two seconds in
                        // stereo because framesSinceReport adds halved counts; 44100 Hz stereo
                        // gives reportInterval = 88200 frames.
                        int mul = AudioFile.channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
                        int reportInterval = mul * sampleRate;
                        int framesSinceReport = 0;
                        boolean writing = false;
                        // Runs until stopRecordingThread or cancelRecording interrupts the thread,
                        // or a read returns no data.
                        while (!Thread.currentThread().isInterrupted()) {
                            // ------------ Get current length and resize buffer if parameters changed
                            synchronized (lock) {
                                // Reallocates outside the read so a changed bufferSize takes
                                // effect on the next pass; the check under lock sees a consistent
                                // value.
                                if (buffer == null || buffer.length != bufferSize) {


                                    // reallocating buffer
                                    buffer = new short[bufferSize];
                                }
                            }
                            // ------------- Read sound data into buffer --------------
                            int readNew = recorder.read(buffer, 0, buffer.length);
                            // AudioRecord.read returns negative error codes on failure, and zero
                            // or less ends the loop with normal cleanup.
                            if (readNew <= 0)
                                break;
                            // -------------- Output data to encoder/file -------------

                            long now = System.currentTimeMillis();

                            // Converts milliseconds since the previous read to frames; 20 ms at
                            // 44100 Hz gives 20 * 44100 / 1000 = 882.
                            long elapsedFrames = (now - last) * sampleRate / 1000; // samples elapsed since the last read
                            // A stereo read returns interleaved shorts, so two shorts make one
                            // frame; a read of 2 becomes 1.
                            if (AudioFile.channelConfig != AudioFormat.CHANNEL_IN_MONO)
                                readNew /= 2;

                            // Writing starts only once wall-clock time covers a whole read; after
                            // that, writing stays set and every read is written.
                            if (writing || elapsedFrames >= readNew) {
                                writing = true;

                                writer.write(buffer);

                                // Shared with restoreProgress and seekTo; after
                                // stopRecordingThread joins, it holds the position the next thread
                                // resumes from.
                                framesRecorded += readNew;

                                framesSinceReport += readNew;
                                // The value is copied into a final local so that later increments
                                // cannot change what the main thread reports; subtracting
                                // reportInterval keeps the remainder for the next report.
                                if (framesSinceReport > reportInterval) {
                                    final long recordedFrames = framesRecorded;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Update the elapsed time in the UI
                                            notifyProgress(recordedFrames);
                                        }
                                    });
                                    framesSinceReport -= reportInterval;
                                }
                            }

                            last = now;
                        }
                    }
                    catch(RuntimeException e){
                        // handleRecordingError touches the notification, callback and service
                        // lifecycle, so it is posted to the main-thread handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleRecordingError();
                            }
                        });
                    } finally {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });


                        // Either may still be null if construction failed, so each is checked
                        // before closing or releasing.
                        if(writer != null)
                            writer.close();
                        if (recorder != null)
                            recorder.release();
                    }
                }
            }, "RecordingThread");
            recordingThread.start();
        }

    /**
     * Blocks the caller until the thread exits, so its writer is closed and framesRecorded is
     * final before anything reads them.
     */
    public void stopRecordingThread() {
        if (recordingThread != null) {
            recordingThread.interrupt();
            // Its last write and count end before a new thread seeks past them.
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared, so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            recordingThread = null;
        }
    }


    /**
     * Takes the lock so the recording thread never reads a half-updated size; canRestart does not
     * affect the result.
     */
    public void updateBufferSize(boolean canRestart) {
        synchronized(lock) {
            bufferSize = AudioFile.channelConfig != AudioFormat.CHANNEL_IN_MONO ? 2 : 1;
        }
    }

    /**
     * Integer division truncates to whole seconds before converting to milliseconds: 88200 frames
     * at 44100 Hz gives 2 seconds and then 2000 ms, and 66000 frames also gives 1000 ms.
     */
    public void notifyProgress(long frames) {
        long d = frames / sampleRate;
        d = d * 1000;
        if(callback != null){
            callback.onProgress(RecordingManager.formatDuration(
                    this, d), recordingActive, false);
        }


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service only through start intents and local
        // broadcasts.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    // this broadcast receiver is used to get the message pass from the main actvity to service

    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "action" extra gives null here, and the equals call below
            // then throws.
            String action = intent.getStringExtra("action");

           // Each branch sets recordingActive and the thread state first, then reports the status
           // and refreshes the notification.
           if (action.equals("pushtoplay")){
                recordingActive = true;

                startRecordingThread();

               if(callback != null){
                   callback.onStatusChanged("play.recording");
               }
               showNotification(context.getResources().getString(R.string.recording));

           }else if (action.equals("playtopush")){
               recordingActive = false;
               stopRecordingThread();

                if(callback != null){
                    callback.onStatusChanged("push.recording");
                }
               showNotification(context.getResources().getString(R.string.pushed));

           }else if (action.equals("donerecording")){
               // The thread is stopped and joined before saving, so the raw file is complete and
               // closed when the encoder reads it.
               stopRecordingThread();
               recordingActive = false;
               if(callback != null){
                   callback.onStatusChanged("done.recording");
               }
               saveRecording(new Runnable() {
                   @Override
                   public void run() {
                       stopSelf();
                   }
               });

           }else if (action.equals("canclerecording")){

               recordingActive = false;

               if(callback != null){
                   callback.onStatusChanged("cancle.recording");
               }
               // cancelRecording interrupts the thread itself, deletes the raw file and then stops
               // the service through this runnable.
               cancelRecording(new Runnable() {
                   @Override
                   public void run() {
                       stopSelf();
                   }
               });

           }

        }
    };


    /**
     * Replaces any earlier listener; passing null stops all reports.
     */
    public static void setCallback(RecordingCallback callback) {
        MyService.callback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before RecordingManager and the calls below, which use context for resources
        // and PendingIntents.
        context = this;

        storage = new RecordingManager(context);

        // sampleRate is set before updateBufferSize and restoreProgress, because notifyProgress
        // divides by it.
        sampleRate = AppSettings.getSampleRate(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(this, "Emulator Detected. Reducing Sample Rate to 8000 Hz", Toast.LENGTH_SHORT).show();
            sampleRate = 8000;
        }

        updateBufferSize(false);
        restoreProgress();

        // receives the actions sent to this service
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver,
                new IntentFilter("activity_to_service"));
        // pauses the recording while a call is off-hook, see CallStateListener
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


    }

    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreate: the receiver, the foreground notification and the
        // call-state listener are each removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);

        stopForeground(true);
        // Clearing the field afterwards keeps a second pass from unregistering again.
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       Bundle bundle;
       // The system can redeliver a null intent on restart; a missing intent or missing extras
       // simply skips the start.
       bundle = intent != null && intent.getExtras() != null ? intent.getExtras() : null;

       if(bundle != null){
           String action = bundle.getString("action");
           // Only "start" begins recording here; any other value leaves the service running idle.
           if (action != null && action.equals("start")){
                recordingActive = true;
                startRecordingThread();
                showNotification(context.getResources().getString(R.string.recording));
               if(callback != null){
                   callback.onStatusChanged("play.recording");
               }
           }
       }



        // Returns the default Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registered for call-state changes in onCreate and unregistered in onDestroy.
     */
    public CallStateListener phoneStateListener = new CallStateListener();
    public class CallStateListener extends PhoneStateListener {
        /**
         * Marks that this listener paused the recording, so only a pause caused by a call is
         * resumed automatically.
         */
        public boolean pausedForCall;

        @Override
        public void onCallStateChanged (int state, String incomingNumber) {
            switch (state) {
                // Pauses only if a thread exists and recording is active; a recording already
                // paused by the user stays paused after the call.
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // pause recording
                    if (recordingThread != null && MyService.recordingActive) {
                        recordingActive = false;

                        stopRecordingThread();

                        if (MyService.callback != null) {
                            MyService.callback.onStatusChanged("push.recording");
                        }
                        showNotification(context.getResources().getString(R.string.pushed));

                        // Set last, after the pause steps have run.
                        pausedForCall = true;
                    }
                    break;
                }
                // CALL_STATE_RINGING falls through with no case, so only off-hook and idle change
                // the recording.
                case TelephonyManager.CALL_STATE_IDLE: {
                    if (pausedForCall) {
                        // Waits 2000 ms after the call ends before restarting the thread, which
                        // then seeks to framesRecorded and keeps appending.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recordingActive = true;

                                startRecordingThread();

                                if (MyService.callback != null) {
                                    MyService.callback.onStatusChanged("play.recording");
                                }
                                showNotification(context.getResources().getString(R.string.recording));
                            }
                        }, 2000);
                    }
                    // Cleared on every idle state, so a second idle event cannot schedule another
                    // resume.
                    pausedForCall = false;
                    break;
                }
            }
        }
    }

}
