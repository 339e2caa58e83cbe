/*
 * Starts the launcher as a JUnit test and prints to standard output what a user would see: the
 * title, the language line, the text, the menu titles and each translator row. The input comes
 * from the "text" system property and defaults to "hello world". The test first waits for the
 * Google row, then lays the list out tall enough for most rows to exist before reading them.
 */
package com.dalvifen.dictbox.activity;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.dictbox.LocalServer;
import com.dalvifen.dictbox.model.GoogleTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import voice.translate.speak.translation.R;

/**
 * Starts the app as a user would, with the stand-in server beside it, and prints the launcher:
 * mvn -q test -Dtest=StartApp -Dtext="hello world"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SpeakTranslatorActivity activity = SpeakTranslatorActivityTest.launch(System.getProperty("text", "hello world"));
        GoogleTranslator google = (GoogleTranslator) activity.adapter.getItems().get(activity.adapter.findPositionById(1));
        // Waits only while the Google row is in result 2 with empty text, and stops as soon as it
        // leaves that state or shows text.
        LocalServer.waitFor(() -> google.getState().result != 2 || google.getState().text.length() > 0);

        RecyclerView list = activity.findViewById(R.id.recyclerTranslations);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        System.out.println(((TextView) activity.findViewById(R.id.txtLanguages)).getText());
        System.out.println("text: " + activity.editText.getText());
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            // The first title follows "menu:" after a space, and each later title after ", ",
            // giving for example "menu: A, B".
            items.append(i > 0 ? ", " : " ").append(menu.getItem(i).getTitle());
        }
        System.out.println(items);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.translatorTitle);
            // The ad row has no translatorTitle view, so a null title marks it.
            if (title == null) {
                System.out.println("(ad row)");
                continue;
            }
            View box = row.findViewById(R.id.itemContainer);
            TextView text = row.findViewById(R.id.txtTranslation);
            // A container height of exactly 1 marks a translator with no result yet, so its text
            // is not printed.
            boolean shown = box.getLayoutParams().height != 1;
            System.out.println(title.getText() + ": " + (shown ? text.getText() : "(no result yet)"));
        }
    }
}
