package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image shown as a card button (the availability card of a presentation); callers set its
 * background and touch listener.
 */
public class CardImageView extends ImageView {

    /**
     * The two- and three-argument constructors are what layout inflation and styles call; all
     * three are needed to use the view from XML.
     */
    public CardImageView(Context context) {
        super(context);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
