/*
 * RecyclerView row holder for an ad row. The constructor looks up the TemplateView with id
 * item_template once, so binding code can fill it without repeated lookups.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.TemplateView;

import voice.translate.speak.translation.R;

public class AdViewHolder extends RecyclerView.ViewHolder {
    TemplateView adTemplate;

    AdViewHolder(View t) {
        super(t);
        adTemplate = (TemplateView) t.findViewById(R.id.item_template);
    }
}
