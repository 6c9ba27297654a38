/*
 * Abstract base activity that sets up process-wide state on the first ACTION_MAIN launch, records
 * the current activity, routes menu clicks to Runnables on the shared thread pool, and keeps added
 * broadcast receivers registered only between onStart and onStop. onCreate calls initialize, which
 * installs the Application from createApplication and the rich content object factory before any
 * first-run hook runs, so later activities find Applications.getApplication() already set.
 * Receivers are kept as BroadcastReceiverTransport objects and registered again on every onStart.
 * onKeyDown also watches for a typed key sequence that opens SendLogActivity.
 */
package org.obtebex.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.threadpool.ThreadPool;
import org.obtebex.android.receivers.BroadcastReceiverTransport;
import org.obtebex.android.util.Activities;
import org.obtebex.android.util.RichContentObjectFactory;
import org.obtebex.android.widgets.AbstractSplashActivity;
import org.obtebex.mobile.Application;
import org.obtebex.mobile.richcontent.util.RichContentObjectFactories;
import org.obtebex.mobile.util.Applications;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ObtebexActivity extends Activity {

    /**
     * Shared by all instances and created only by the first onCreate in the process; onKeyDown
     * relies on onCreate having run first.
     */
    private static Logger logger;

    private static final String FIRST_RUN_KEY = "FIRST_RUN";
    /**
     * Built from ObtebexActivity.class rather than getClass(), so every subclass reads and writes
     * the same first-run flag.
     */
    private static final String PREFERENCES_NAME = ObtebexActivity.class.getName() + ".PREFERENCES";

    private Map<MenuItem, Runnable> menuRunnables;

    /**
     * Null until isInitialized first runs; a Boolean so that null can mean not yet checked.
     */
    private Boolean initialized;

    private List<BroadcastReceiverTransport> receiverTransports;

    /**
     * How many keys of the L, O, G, '.', L, O, G sequence have been typed in a row, from 0 to 7.
     */
    private int matchedCharacters = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		/*
		 * Necessary initialization for either the splash activity or any
		 * activity derived from this class.
		 */
        if (!isInitialized() && isMainLaunch()) {
            // Runs only for an ACTION_MAIN launch in a process that has no Application yet; an
            // activity started first by another intent leaves Applications.getApplication() null.
            this.initialize();
        }

        if (logger == null) {
            logger = LoggerFactory.getLogger(ObtebexActivity.class);
        }
    }

    /**
     * Looks up the process-wide Application on every call rather than caching it.
     */
    public ThreadPool getThreadPool() {
        return Applications.getApplication().getThreadPool();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records this activity for the AlertDialogs overloads that take no Activity; whichever
        // activity started most recently wins.
        Activities.setCurrentActivity(this);
        this.registerReceivers();
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop mirrors onStart, where receivers are registered after
        // super.onStart.
        this.unregisterReceivers();
        super.onStop();
    }

    private boolean isMainLaunch() {
        boolean mainLaunch = false;

        Intent intent = this.getIntent();
        String action = intent.getAction();

        // Calling equals on the constant keeps an intent with a null action from throwing.
        if (Intent.ACTION_MAIN.equals(action)) {
            mainLaunch = true;
        }

        return mainLaunch;
    }

    protected Class<? extends AbstractSplashActivity> getSplashActivity() {
        return null;
    }

    protected void onFirstRun() {
    }

    private void initialize() {
        // Set first so onFirstRun, and anything it starts, can already reach the Application and
        // its thread pool.
        Applications.setApplication(this.createApplication());

        // Set Obtebex objectFactory
        RichContentObjectFactory objectFactory = new RichContentObjectFactory();
        RichContentObjectFactories.setObjectFactory(objectFactory);

        if (this.isFirstRun()) {
            // The flag is written before onFirstRun runs, so if that hook throws it is still not
            // called again on the next launch.
            this.setFirstRun(false);
            this.onFirstRun();
        }

        // Cached only for this instance; other activities learn of it through isInitialized, which
        // checks for the global Application.
        this.setInitialized(new Boolean(true));
    }

    protected Application createApplication() {
        // Fully qualified because the imported Application type is the org.obtebex.mobile one;
        // subclasses override this to supply their own.
        return new org.obtebex.android.Application();
    }

    protected void safelyDismissDialog(int id) {
        try {
            // dismissDialog throws IllegalArgumentException when no dialog with this id was
            // created through showDialog; that case becomes a no-op.
            this.dismissDialog(id);
        }
        catch (IllegalArgumentException iae) {
            //Do nothing, was not showing.
        }
    }

    private void setFirstRun(boolean firstRun) {
        SharedPreferences.Editor editor = this.getPreferences().edit();

        editor.putBoolean(FIRST_RUN_KEY, firstRun);
        // commit writes synchronously, so the flag is stored before onFirstRun is called.
        editor.commit();
    }

    protected boolean isFirstRun() {
        // A missing key reads as true, so a fresh install counts as the first run.
        return this.getPreferences().getBoolean(FIRST_RUN_KEY, true);
    }

    // Typing L, O, G, '.', L, O, G opens the SendLogActivity.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: after L O G . L O the count is 6; a G then opens SendLogActivity and the count
        // becomes 7. No branch accepts 7, so the next key resets it to 0. A wrong key always
        // resets to 0 without being tried as a new start, so L O L leaves the count at 0, not 1.
        boolean matchingCharacter = false;
        int matchingChar = this.getMatchedCharacters();
        logger.info("matchingCharacter = " + matchingChar);
        if (keyCode == KeyEvent.KEYCODE_L && (matchingChar == 0 || matchingChar == 4)) {
            logger.info("onKeyDown: keyCode = " + keyCode + ", looking for 40");
            matchingCharacter = true;
        } else if (keyCode == KeyEvent.KEYCODE_O && (matchingChar == 1 || matchingChar == 5)) {
            logger.info("onKeyDown: keyCode = " + keyCode + ", looking for 43");
            matchingCharacter = true;
        } else if (keyCode == KeyEvent.KEYCODE_G && (matchingChar == 2 || matchingChar == 6)) {
            logger.info("onKeyDown: keyCode = " + keyCode + ", looking for 35");
            matchingCharacter = true;
        } else if (keyCode == KeyEvent.KEYCODE_PERIOD && matchingChar == 3) {
            logger.info("onKeyDown: keyCode = " + keyCode + ", looking for 56");
            matchingCharacter = true;
        }

        if (matchingCharacter) {
            logger.info("match");
            if (matchingChar == 6) {
                this.startActivity(new Intent(this, SendLogActivity.class));
            }
            matchingChar++;
            this.setMatchedCharacters(matchingChar);
        } else {
            logger.info("no match");
            this.setMatchedCharacters(0);
        }

        // The key always reaches the default handling too, so typing the sequence does not swallow
        // keys.
        return super.onKeyDown(keyCode, event);
    }

    private SharedPreferences getPreferences() {
        return this.getSharedPreferences(PREFERENCES_NAME, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return this.invokeMenuRunnable(menuItem);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        return this.invokeMenuRunnable(menuItem);
    }

    private boolean invokeMenuRunnable(MenuItem menuItem) {
        Runnable runnable = getMenuRunnables().get(menuItem);

        // Returning false lets the framework continue its normal handling of items that have no
        // Runnable.
        if (runnable == null) {
            return false;
        } else {
            Application app = Applications.getApplication();
            // The Runnable is handed to the thread pool's invokeLater rather than being run inside
            // this callback.
            app.getThreadPool().invokeLater(runnable);
            return true;
        }
    }

    protected MenuItem addMenuItem(Menu menu, String title) {
        // -1 means no icon and null means no Runnable, so selecting this item returns false.
        return addMenuItem(menu, title, -1, null);
    }

    protected MenuItem addMenuItem(Menu menu, CharSequence title, Runnable runnable) {
        return addMenuItem(menu, title, -1, runnable);
    }

    public MenuItem addMenuItem(Menu menu, CharSequence title, int resourceId, Runnable runnable) {
        MenuItem menuItem = menu.add(title);

        if (runnable != null) {
            this.setRunnable(menuItem, runnable);
        }

        if (resourceId != -1) {
            menuItem.setIcon(resourceId);
        }

        return menuItem;
    }

    protected void setRunnable(MenuItem menuItem, Runnable runnable) {
        this.getMenuRunnables().put(menuItem, runnable);
    }

    private Map<MenuItem, Runnable> getMenuRunnables() {
        if (this.menuRunnables == null) {
            // LinkedHashMap keeps the items in the order they were added.
            this.menuRunnables = new LinkedHashMap<MenuItem, Runnable>();
        }

        return this.menuRunnables;
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public <T extends View> T getView(int id) {
        // Unchecked cast: a wrong T only fails, with ClassCastException, where the caller assigns
        // the result.
        return (T) this.findViewById(id);
    }

    private void setInitialized(Boolean initialized) {
        this.initialized = initialized;
    }

    private boolean isInitialized() {
        // The first call decides from the global Application: if another activity already created
        // it, this one counts as initialized.
        if (this.initialized == null) {
            if (Applications.getApplication() == null) {
                this.initialized = new Boolean(false);
            } else {
                this.initialized = new Boolean(true);
            }
        }
        return this.initialized;
    }

    /**
     * Registers a given BroadcastReceiver with a given IntentFilter and
     * keeps it to be unregistered and re-registered when the Activity's
     * onStop and onStart methods are called.
     *
     * @param broadcastReceiver The BroadcastReceiver to manage.
     * @param filter The IntentFilter to register with the BroadcastReceiver.
     *
     * @return True if registering returned an Intent, false otherwise.
     */
    public final boolean addBroadcastReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        // Registered now and remembered, so onStop unregisters it and each later onStart registers
        // it again.
        BroadcastReceiverTransport transport = new BroadcastReceiverTransport(broadcastReceiver, filter);
        Intent intent = this.registerReceiver(broadcastReceiver, filter);
        this.getReceiverTransports().add(transport);

        // registerReceiver returns non-null only when a sticky broadcast matches the filter.
        if (intent != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes a BroadcastReceiver's control by this Activity.
     *
     * @param broadcastReceiver The BroadcastReceiver to remove.
     *
     * @return True if the BroadcastReceiver was actually removed,
     *         False if it was not.
     */
    public final boolean removeBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        this.unregisterReceiver(broadcastReceiver);
        // unregisterReceiver runs first and throws IllegalArgumentException if the receiver is not
        // currently registered, e.g. after onStop; removeIf then drops every transport holding
        // this exact receiver instance.
        return this.getReceiverTransports().removeIf(transport -> transport.getBroadcastReceiver() == broadcastReceiver);
    }

    private final void registerReceivers() {
        // Registers each stored receiver again with its original filter.
        for (BroadcastReceiverTransport transport : this.getReceiverTransports()) {
            this.registerReceiver(transport.getBroadcastReceiver(), transport.getIntentFilter());
        }
    }

    private final void unregisterReceivers() {
        for (BroadcastReceiverTransport transport : this.getReceiverTransports()) {
            this.unregisterReceiver(transport.getBroadcastReceiver());
        }
    }

    public void setMatchedCharacters(int matchingCharacters) {
        this.matchedCharacters = matchingCharacters;
    }

    public int getMatchedCharacters() {
        return matchedCharacters;
    }

    private List<BroadcastReceiverTransport> getReceiverTransports() {
        if (this.receiverTransports == null) {
            // A Vector, whose methods are synchronized.
            this.receiverTransports = new Vector<BroadcastReceiverTransport>();
        }
        return receiverTransports;
    }
}
