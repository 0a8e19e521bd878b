package com.mibetro.activity;

/**
 * Tapping the progress area closes the image window, as a tap on the image does.
 */
class JokeDetailsActivity$7$4 extends JokeDetailsActivity$7$3 {

    JokeDetailsActivity$7$4(JokeDetailsActivity$7 listener) {
        super(listener);
    }
}
