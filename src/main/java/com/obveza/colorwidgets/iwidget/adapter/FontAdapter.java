/*
 * Lists every font file in the assets fonts folder, and each row shows the same sample text in
 * that font. Font names are read once in the constructor, the typeface is set on each bind, and a
 * tap passes the font's file name to FontListener.
 */
package com.obveza.colorwidgets.iwidget.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;

import java.io.IOException;

public class FontAdapter extends RecyclerView.Adapter {
    private final FontListener listener;
    private String[] fontNames;
    private final String sampleText;

    public FontAdapter(Context context, String sampleText, FontListener listener) {
        this.listener = listener;
        this.sampleText = sampleText;
        try {
            // Names are file names relative to the fonts folder, so "fonts/" is added when
            // loading. If reading fails, the array is left empty and no rows show.
            fontNames = context.getAssets().list("fonts");
        } catch (IOException e) {
            fontNames = new String[0];
        }
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createFontViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFont((FontViewHolder) viewHolder, position);
    }

    public void bindFont(FontViewHolder viewHolder, int position) {

        // A new Typeface is created from the asset on every bind; the text itself was set when the
        // holder was made.
        viewHolder.fontLabel.setTypeface(Typeface.createFromAsset(viewHolder.fontLabel.getContext().getAssets(), "fonts/" + fontNames[position]));

    }

    public FontViewHolder createFontViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fonts, viewGroup, false);
        return new FontViewHolder(view);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontLabel;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontLabel = itemView.findViewById(R.id.tv_font);
            // The sample text is set once per holder because it is the same for every row.
            fontLabel.setText(sampleText);
            // Reports the bare file name, without the fonts/ prefix.
            fontLabel.setOnClickListener(view -> listener.onFont(fontNames[getAdapterPosition()]));


        }
    }

    public interface FontListener {
        void onFont(String fontName);
    }
}
