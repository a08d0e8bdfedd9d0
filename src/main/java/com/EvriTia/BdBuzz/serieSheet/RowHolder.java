/*
 * Tag of one grid row; count is the number of cells built into it.
 */
package com.EvriTia.BdBuzz.serieSheet;

class RowHolder {
    final SerieAdapter adapter;
    public int count;

    RowHolder(SerieAdapter adapter, RetryClickListener dummy) {
        this.adapter = adapter;
    }
}
