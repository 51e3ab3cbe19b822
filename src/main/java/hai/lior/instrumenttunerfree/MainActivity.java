package hai.lior.instrumenttunerfree;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hai.lior.instrumenttunerfree.Classes.AdmobWrap;
import hai.lior.instrumenttunerfree.Classes.AppData;
import hai.lior.instrumenttunerfree.Classes.RecorderThread;
import hai.lior.instrumenttunerfree.Interfaces.RecorderInterface;
import hai.lior.instrumenttunerfree.Views.DialView;
import hai.lior.instrumenttunerfree.Views.MicLevel;
import hai.lior.instrumenttunerfree.Views.NoteView;
import hai.lior.instrumenttunerfree.Views.StringsView;

/**
 * A main tuner UI activity, containing meters and dial image.
 */
public class MainActivity extends Activity implements RecorderInterface {

    protected AdmobWrap admobAds;
    protected DialView viewDial;
    protected StringsView viewStrings;
    protected NoteView viewNote;
    protected TextView viewFreq;
    protected MicLevel viewMicLevel;
    protected AppData appData;
    protected TextView tuningTitle;
    protected int curId = 990000;
    private RecorderThread thread_recorder;
    protected RelativeLayout bannerFrame;

    /******************************************************************************************************************************************************/
    /*************************************************************************** LIFE CYCLE **************************************************************/
    /******************************************************************************************************************************************************/

    /**
     * Activity OnCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tuner);
        // Keeps the display on while this window is visible. The partial wake lock acquired below
        // only keeps the CPU running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Loaded before initUI, which reads the instrument name and tuning style from it.
        appData = AppData.getInstance(this);

        // Create UI elements
        initUI();

        initRecorder();

        wakeLock();

        // Created after initUI, which assigns bannerFrame.
        admobAds = new AdmobWrap(this, bannerFrame);

    }

    protected void initUI(){

        viewMicLevel = findViewById(R.id.viewMicLevel);
        viewStrings = findViewById(R.id.viewStrings);
        viewNote = findViewById(R.id.viewNotes);
        viewDial = findViewById(R.id.viewDial);
        viewFreq = findViewById(R.id.frequency);
        tuningTitle = findViewById(R.id.tuning_title);
        bannerFrame = findViewById(R.id.bannerFrame);

        tuningTitle.setText(appData.getInstrumentName() + ": " + appData.getTuningStyle().name);

    }

    /******************************************************************************************************************************************************/
    /******************************************************************** PERMISSION ASKING ***************************************************************/
    /******************************************************************************************************************************************************/

    /**
     * PermissionsManager request id
     */
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 11;

    /**
     * A flag indicating the permission must be asked for creation again
     */
    public boolean permissionDeclined = false;

    /**
     * A flag preventing re-asking the permission while waiting for an answer
     */
    public boolean askingPermission = false;

    /**
     * Init application recorderThread:
     * - Check for permission, ask if no permission present
     * - Activate the process
     */
    protected void initRecorder(){

        boolean hasPermission = checkRecordingPermission();

        // Only one RecorderThread at a time; a non-null field means one is already running.
        if (hasPermission && thread_recorder == null) {

            // Initialize the class and run
            initRecorderWithPermission();

        } else if (permissionDeclined || askingPermission) {

            // A previous ask had been declined, so we skip asking this time to prevent a loop and allow asking again next time
            // If the permissions are already being asked, no need to do anything
            if (!askingPermission) {

                // A resume right after a denial lands here. The flag is cleared and no new request
                // is made, so the following resume asks once more. This prevents a deny, resume,
                // ask loop.
                permissionDeclined = false;

            }

        } else {

            // First time, ask for permission
            // If permission was not granted, the results functions will be triggered (see below)
            ActivityCompat.requestPermissions( this , new String[]{Manifest.permission.RECORD_AUDIO}, MainActivity.PERMISSIONS_REQUEST_RECORD_AUDIO);
            // Set after issuing the request, so a resume that happens while the system dialog is
            // pending takes the branch above. That branch issues no second request.
            askingPermission = true;

        }

    }

    /**
     * Listener associated with the "PERMISSIONS_REQUEST_RECORD_AUDIO" permission.
     * The response will be true if the user has clicked "Allowed"
     * @param requestCode the identifier of the permission to be checked
     * @param permissions missing permissions
     * @param grantResults the response to the ask
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {

            case PERMISSIONS_REQUEST_RECORD_AUDIO:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, initiate recorder
                    initRecorderWithPermission();

                } else {

                    // permission denied, tell the user the recorder is needed
                    displayAlert("Your recorder is needed", "Permission RECORD_AUDIO must be granted to this app in order for it to function properly.");

                    permissionDeclined = true;

                }

                // Cleared for every outcome, so the next initRecorder call can act again.
                askingPermission = false;

            break;

        }

    }

    /**
     * Show an alert dialog on the UI thread
     * @param title Alert title
     * @param message Alert message
     */
    public void displayAlert(final String title, final String message){

        final Activity activity = this;

        // Posted to the UI thread so the dialog can be built whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage(message).setTitle(title);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    /******************************************************************************************************************************************************/
    /*************************************************************** RECORDING PROCESS ********************************************************************/
    /******************************************************************************************************************************************************/

    /**--------------- HANDLER --------------- Handler which will update meters and labels**/
    Handler recorder_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // endRecorder clears the field while messages may still be queued. Such late messages
            // are dropped instead of reading from a stopped recorder.
            if (thread_recorder != null) {

                viewMicLevel.updateComponent(thread_recorder.amp);
                viewStrings.updateComponent(thread_recorder.noteName, (float) thread_recorder.diff);
                viewFreq.setText(getString(R.string.freq_title) + ": " + thread_recorder.frequency_reg);
                viewNote.updateComponent(thread_recorder.noteName, thread_recorder.prevNoteName, thread_recorder.nextNoteName, (float) thread_recorder.diff);
                viewDial.updateComponent((float) thread_recorder.diff, thread_recorder.noteName);

            }

        }
    };

    /**
     * Start recording process
     */
    protected void initRecorderWithPermission() {

        // Start the recorder process after checking the permission
        thread_recorder = new RecorderThread(this);
        // The handler and the recording flag are set before start(), so the thread sees both from
        // its first pass.
        thread_recorder.setHandler(recorder_handler); // use for GUI information
        thread_recorder.recording = true;
        thread_recorder.start();

    }

    /**
     * Interrupt recording process
     */
    protected void endRecorder(){

        // Requires a non-null recorder, and callers check first. The thread is only signalled
        // through the flag, not joined. Dropping the reference lets onResume create a new one.
        thread_recorder.recording = false;
        thread_recorder = null;

    }

    /**
     * Simply check for permision (function version)
     * @return Is permission is granted to record audio
     */
    public boolean checkRecordingPermission(){

        int result = ContextCompat.checkSelfPermission( this, Manifest.permission.RECORD_AUDIO );

        return (result == PackageManager.PERMISSION_GRANTED);

    }

    /******************************************************************************************************************************************************/
    /************************************************************ RECORDING INTERFACE RESPONSES ***********************************************************/
    /******************************************************************************************************************************************************/

    /**
     * Get response if recording configuration could not find match
     * @param error The error id
     */
    @Override
    public void onRecordedError(int error) {

        // Only error -1 produces an alert; other codes are ignored.
        if (error == -1){

            displayAlert("Hardware not supported", "We apologize, we couldn't find recording configuration to match your hardware.");

        }

    }

    /******************************************************************************************************************************************************/
    /************************************************************************ OVERRIDES *******************************************************************/
    /******************************************************************************************************************************************************/

    private PowerManager.WakeLock wl;

    protected void wakeLock() {

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoSpeep");
        wl.acquire();

    }

    @Override
    protected void onUserLeaveHint() {

        try {

            // Runs just before onPause when the user navigates away, so the wake lock is released
            // early. The isHeld checks in onPause and onDestroy then keep release from running on
            // a lock no longer held.
            if (wl.isHeld()) {

                wl.release();

            }

        } catch (Exception ex) { }

        super.onUserLeaveHint();

    }

    @Override
    protected void onDestroy() {

        if (wl.isHeld()) {

            wl.release();

        }

        admobAds.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();

        // onCreate already acquired the lock, so the first resume skips this. Wake locks are
        // reference counted by default, so a second acquire would need a second release.
        if (!wl.isHeld()) {

            wl.acquire();

        }

        if (thread_recorder == null){

            initRecorder();

        }

        if (viewDial != null){

            viewDial.onResume();

        }

        if (viewMicLevel != null){

            viewMicLevel.onResume();

        }

        admobAds.onResume();

    }

    @Override
    public void onPause() {

        if (wl.isHeld()) {

            wl.release();

        }

        // endRecorder dereferences the recorder, so it is skipped when none is running.
        if (thread_recorder != null){

            endRecorder();
        }

        admobAds.onPause();
        super.onPause();

    }

    /******************************************************************************************************************************************************/
    /****************************************************************************** THE END ***************************************************************/
    /******************************************************************************************************************************************************/

}
