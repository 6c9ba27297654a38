/*
 * Static helpers that build AlertDialog.Builder dialogs for messages and yes/no questions and show
 * them through showOnUiThread, so callers on any thread can use them. The overloads without an
 * Activity use the one last recorded by Activities.setCurrentActivity, which
 * ObtebexActivity.onStart sets. Button tasks are wrapped in RunnableOnClickListener, which hands
 * each task to the global Application's thread pool instead of running it inside the click
 * callback.
 */
package org.obtebex.android;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import org.obtebex.android.util.Activities;
import org.obtebex.mobile.Application;
import org.obtebex.mobile.util.Applications;

public class AlertDialogs {

    public static void inform(String message) {
        Activity activity = Activities.getCurrentActivity();
        inform(activity, message);
    }

    public static void inform(Activity activity, String message) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);
        // A null listener still gives a button that only closes the dialog.
        dialog.setPositiveButton("OK", null);
        showOnUiThread(activity, dialog);
    }

    /**
     * Builds the same dialog as inform(Activity, String); only the parameter order differs.
     */
    public static void inform(String message, Activity activity) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", null);
        showOnUiThread(activity, dialog);
    }

    /**
     * Unlike the other inform overloads, this listener is called directly in the dialog's click
     * callback on the UI thread, not through the thread pool.
     */
    public static void inform(Activity activity, String message, String okText,
                              OnClickListener listener) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton(okText, listener);
        showOnUiThread(activity, dialog);
    }

    public static void inform(Activity activity, String message, String title) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setPositiveButton("OK", null);
        showOnUiThread(activity, dialog);
    }

    public static void inform(Activity activity, String message, String title,
                              int icon) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setIcon(icon);
        dialog.setPositiveButton("OK", null);
        showOnUiThread(activity, dialog);
    }

    /**
     * Builder.show() creates and displays the dialog, which has to happen on the UI thread;
     * runOnUiThread runs the Runnable at once when already on that thread and otherwise posts it.
     * The builder is final so the anonymous Runnable can capture it.
     */
    private static void showOnUiThread(Activity activity, final Builder dialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }

        });
    }

    public static void ask(Activity activity, String message,
                           String yesText, String noText,
                           Runnable yesTask, Runnable noTask) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);

        // Each button gets its own wrapper; a null task gives a button that only closes the
        // dialog, because onClick skips null tasks.
        RunnableOnClickListener yesListener = new RunnableOnClickListener(yesTask);
        dialog.setPositiveButton(yesText, yesListener);

        RunnableOnClickListener noListener = new RunnableOnClickListener(noTask);
        dialog.setNegativeButton(noText, noListener);

        showOnUiThread(activity, dialog);
    }

    public static void ask(Activity activity, String message, String title,
                           String yesText, String noText,
                           Runnable yesTask, Runnable noTask) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);
        dialog.setTitle(title);

        RunnableOnClickListener yesListener = new RunnableOnClickListener(yesTask);
        dialog.setPositiveButton(yesText, yesListener);

        RunnableOnClickListener noListener = new RunnableOnClickListener(noTask);
        dialog.setNegativeButton(noText, noListener);

        showOnUiThread(activity, dialog);
    }

    /**
     * Defaults the button captions to Yes and No.
     */
    public static void ask(Activity activity, String message,
                           Runnable yesTask, Runnable noTask) {
        ask(activity, message, "Yes", "No", yesTask, noTask);
    }

    /**
     * Passes null as noTask, so the No button just closes the dialog without running anything.
     */
    public static void ask(Activity activity, String message, Runnable okTask) {
        ask(activity, message, okTask, null);
    }

    public static void askOk(String message, Runnable okTask) {
        Activity activity = Activities.getCurrentActivity();
        askOk(activity, message, okTask);

    }

    /**
     * Same dialog as inform(Activity, String), except that pressing OK queues okTask.
     */
    public static void askOk(Activity activity, String message, Runnable okTask) {
        Builder dialog = new Builder(activity);
        dialog.setMessage(message);

        RunnableOnClickListener okListener = new RunnableOnClickListener(okTask);
        dialog.setPositiveButton("OK", okListener);

        showOnUiThread(activity, dialog);
    }

    /**
     * Adapts a Runnable to a dialog button listener; onClick ignores the button index, so one
     * wrapper type serves both positive and negative buttons.
     */
    private static class RunnableOnClickListener implements OnClickListener {

        private Runnable task;

        public RunnableOnClickListener(Runnable task) {
            this.setTask(task);
        }

        @Override
        public void onClick(DialogInterface dialog, int button) {
            // With a null task the click does nothing beyond the dialog closing itself.
            if (this.getTask() != null) {
                Application application;
                application = Applications.getApplication();
                // Applications.getApplication() must be set by this point, as ObtebexActivity does
                // on a main launch; otherwise this line throws a NullPointerException.
                application.getThreadPool().invokeLater(this.getTask());
            }
        }

        private Runnable getTask() {
            return task;
        }

        private void setTask(Runnable task) {
            this.task = task;
        }

    }

}
