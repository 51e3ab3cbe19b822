/*
 * Runs the menu screen: it sizes a frame from the visible window and adds a MenuDial to it, binds
 * two spinners whose choices are saved in AppData, and switches between the buttons, options and
 * manual pages by toggling their visibility. The instrument spinner ignores its first selection
 * callback; later picks reset the tuning style to 0 and rebuild the tuning list, because that list
 * is read per instrument. The Tune button starts MainActivity for a result, and an interstitial is
 * shown both when it starts and when it returns. The ad wrapper gets onResume, onPause and
 * onDestroy forwarded, and onCreate posts an "app_entry" event through the Server singleton.
 */
package hai.lior.instrumenttunerfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import hai.lior.instrumenttunerfree.Classes.AdmobWrap;
import hai.lior.instrumenttunerfree.Classes.AppData;
import hai.lior.instrumenttunerfree.Classes.InstrumentAdapter;
import hai.lior.instrumenttunerfree.Classes.MenuDial;
import hai.lior.instrumenttunerfree.Classes.Server;
import hai.lior.instrumenttunerfree.Classes.TuningAdapter;
import hai.lior.instrumenttunerfree.Classes.TuningObj;

/**
 * A main activity, containing the main menu buttons and uses an adMobs interstitial.
 */
public class MenuActivity extends Activity {

    /**
     * onActivityResult compares against this code so the return interstitial is shown only when
     * the tuner screen comes back.
     */
    public static final int TUNER_REQUEST_ID = 10;

    protected AdmobWrap admobAds;
    protected MenuDial dial_image;
    /**
     * True while the options or manual page is showing; onKeyDown checks it so Back goes to the
     * buttons page instead of closing the activity.
     */
    protected boolean menu_page_open = false;
    protected TuningAdapter tuningAdapter;
    protected InstrumentAdapter instrumentAdapter;
    /**
     * Starts false so the instrument listener skips exactly one callback; it is never reset, so
     * the skip happens once per activity instance.
     */
    protected boolean firstDropdownSelectionSkipped = false;
    protected AppData appData;
    protected Server server;

    /******************************************************************************************************************************************************/
    /*************************************************************************** LIFE CYCLE **************************************************************/
    /******************************************************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.menu_activity);

        // Must run before initUI and initDropdown, which both read saved settings from appData.
        appData = AppData.getInstance(this);

        RelativeLayout adViewParent = findViewById(R.id.ad_view_parent);

        // The lifecycle overrides call admobAds with no null check, so it has to exist before
        // onCreate returns.
        admobAds = new AdmobWrap(this, adViewParent);

        initUI();
        initDropdown();

        server = Server.getInstance(this);
        // The URL is set before post so the "app_entry" event goes to that endpoint.
        server.setAnalyticURL("http://www.tuner-analytics.example/analyze/instrument_tuner/add_data.php");
        server.post("app_entry");

    }

    protected void initUI(){

        LinearLayout wrapper_layout = findViewById(R.id.wrapper);

        // Get the screen height
        Rect wrapper_size = new Rect();
        // The visible display frame is the window's area, not the wrapper's own measured size, so
        // this gives usable numbers even before layout has run.
        wrapper_layout.getWindowVisibleDisplayFrame(wrapper_size);

        // Get the main layout, which containts all images, and resize it
        FrameLayout main_layout = findViewById(R.id.frame_layout);
        // The frame takes 15% of the visible height; with 1800 px visible it gets (int)270.0 = 270
        // px, the cast truncating any fraction.
        main_layout.getLayoutParams().height = (int)(wrapper_size.height()*0.15f);

        // Adjust the top margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main_layout.getLayoutParams();
        // The top margin is 14% of the same height, 252 px for 1800 px; the cast requires the
        // frame's parent to use RelativeLayout.LayoutParams, else a ClassCastException is thrown.
        params.setMargins(0, (int)(wrapper_size.height()*0.14f), 0, 0);
        main_layout.setLayoutParams(params);

        // Get the adjusted size for the layout and init elements
        Rect window_size = new Rect();
        // This reads the window's visible frame again, so window_size covers the whole visible
        // window rather than the 15% frame just sized.
        main_layout.getWindowVisibleDisplayFrame(window_size);

        dial_image = new MenuDial( this );
        dial_image.initVars( window_size.width(), window_size.height() , 0);

        // Add the drawing pad to the layout
        main_layout.addView(dial_image);

        // The click handlers are reused to paint the saved choice; each also writes the same value
        // back to appData.
        if (appData.getOctaveNormalize()){

            onBestOctaveEnable(findViewById(R.id.best_octave_enable));

        }else{

            onBestOctaveDisable(findViewById(R.id.best_octave_disable));

        }

    }

    public void initDropdown(){

        Spinner selectTuning = findViewById(R.id.uiBaseNoteSelection);
        Spinner selectInstrument = findViewById(R.id.uiBaseInstrumentSelection);

        // Get instruments list
        instrumentAdapter = new InstrumentAdapter(this, appData.getTuningInstrumentsList());

        // Adapt and initiate base instrument selection
        selectInstrument.setAdapter(instrumentAdapter);
        // The listener is attached before setSelection, so the selection callback reaches it; that
        // is the callback firstDropdownSelectionSkipped lets through without effect.
        selectInstrument.setOnItemSelectedListener(onItemInstrumentListener);
        selectInstrument.setSelection(appData.getInstrumentIndex());

        // Get tuning instrument styles
        tuningAdapter = new TuningAdapter(this, appData.getTuningStylesList());

        // Adapt and initiate tuning style selection
        selectTuning.setAdapter(tuningAdapter);
        // This listener has no skip, so the callback from the initial selection writes that item's
        // index back to appData.
        selectTuning.setOnItemSelectedListener( onItemSelectedListener );
        selectTuning.setSelection( appData.getTuningStyleIndex() );

    }

    public void updateDropdown(){

        // Only the tuning spinner is rebuilt here; the instrument spinner keeps its adapter and
        // selection.
        Spinner selectTuning = findViewById(R.id.uiBaseNoteSelection);

        // The styles list comes from appData after setInstrument, so it holds the styles of the
        // newly chosen instrument.
        tuningAdapter = new TuningAdapter(this, appData.getTuningStylesList());

        // Adapt tuning style selection
        selectTuning.setAdapter(tuningAdapter);

    }

    /******************************************************************************************************************************************************/
    /****************************************************************************** LISTENERS *************************************************************/
    /******************************************************************************************************************************************************/

    public void onTuneClick(View v){

        Intent intent = new Intent(this, MainActivity.class);
        // The interstitial is requested right after the tuner is started, and onActivityResult
        // requests another when it returns.
        startActivityForResult(intent, TUNER_REQUEST_ID);
        admobAds.showInterstitial();

    }

    public void onManualClick(View v){

        // Each page handler sets all three pages, so exactly one is visible afterwards whatever
        // was shown before.
        findViewById(R.id.options_page).setVisibility(View.GONE);
        findViewById(R.id.manual_page).setVisibility(View.VISIBLE);
        findViewById(R.id.buttons_page).setVisibility(View.GONE);
        menu_page_open = true;

    }

    public void onOptionsClick(View v){

        findViewById(R.id.options_page).setVisibility(View.VISIBLE);
        findViewById(R.id.manual_page).setVisibility(View.GONE);
        findViewById(R.id.buttons_page).setVisibility(View.GONE);
        menu_page_open = true;

    }

    public void onReturnClick(View v){

        findViewById(R.id.options_page).setVisibility(View.GONE);
        findViewById(R.id.manual_page).setVisibility(View.GONE);
        findViewById(R.id.buttons_page).setVisibility(View.VISIBLE);
        menu_page_open = false;

    }

    /**
     * The view argument is unused, which is why initUI can pass the button found by id.
     */
    public void onBestOctaveEnable(View v){

        // The chosen button gets the green pair and the other the gray pair, so the two buttons
        // always show opposite states.
        findViewById(R.id.best_octave_enable).setBackgroundColor(ContextCompat.getColor(this, R.color.green_dull));
        findViewById(R.id.best_octave_enable_strip).setBackgroundColor(ContextCompat.getColor(this, R.color.green_bright));

        findViewById(R.id.best_octave_disable).setBackgroundColor(ContextCompat.getColor(this, R.color.disable_gray));
        findViewById(R.id.best_octave_disable_strip).setBackgroundColor(ContextCompat.getColor(this, R.color.disable_gray_dark));

        // Save the changes
        appData.setOctaveNormalize(true);

    }

    public void onBestOctaveDisable(View v){

        // Mirrors onBestOctaveEnable with red for the chosen side.
        findViewById(R.id.best_octave_disable).setBackgroundColor(ContextCompat.getColor(this, R.color.red_dull));
        findViewById(R.id.best_octave_disable_strip).setBackgroundColor(ContextCompat.getColor(this, R.color.red_bright));

        findViewById(R.id.best_octave_enable).setBackgroundColor(ContextCompat.getColor(this, R.color.disable_gray));
        findViewById(R.id.best_octave_enable_strip).setBackgroundColor(ContextCompat.getColor(this, R.color.disable_gray_dark));

        // Save the changes
        appData.setOctaveNormalize(false);

    }


    public void onLogoClick(View v){

        String url = "https://play.google.com/store/apps/developer?id=Sample+Developer";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }

    AdapterView.OnItemSelectedListener onItemInstrumentListener = new AdapterView.OnItemSelectedListener() {

        /**
         * A tuning editting must consider first selection as neutral
         * @param position
         */

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            if ( firstDropdownSelectionSkipped ) {

                // A real user pick stores the instrument, resets the style to the first entry and
                // rebuilds the tuning list for that instrument.
                appData.setInstrument(position);
                appData.setTuningStyle(0);
                updateDropdown();

            } else {

                // Swallows the selection fired by the initial setSelection so the saved tuning
                // style is not reset to 0 on every launch.
                firstDropdownSelectionSkipped = true;

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}

    };

    // Attach this listener to tuning style spinner selection
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

            // The stored value is the item's own index field, not the spinner position, so the
            // adapter's order need not match AppData's numbering.
            TuningObj tuning = tuningAdapter.getItem(position);

            appData.setTuningStyle(tuning.index);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {}

    };

    /******************************************************************************************************************************************************/
    /************************************************************************ OVERRIDES *******************************************************************/
    /******************************************************************************************************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isHandled = false;

        // Back is intercepted only while a sub page is open; otherwise the default handling runs,
        // which can finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && menu_page_open) {

            // Passing null works because onReturnClick never reads its view.
            onReturnClick(null);

            isHandled = true;

        } else {

            isHandled = super.onKeyDown(keyCode, event);

        }

        return isHandled;

    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();

    }

    @Override
    protected void onDestroy() {

        // The ad wrapper is released before the activity's own teardown.
        admobAds.onDestroy();
        super.onDestroy();

    }

    @Override
    public void onResume() {

        super.onResume();
        admobAds.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TUNER_REQUEST_ID){

            // Runs for any result code, including when the tuner is closed with Back.
            admobAds.showInterstitial();

        }

    }

    @Override
    public void onPause() {

        admobAds.onPause();
        super.onPause();

    }


    /******************************************************************************************************************************************************/
    /****************************************************************************** THE END ***************************************************************/
    /******************************************************************************************************************************************************/

}
