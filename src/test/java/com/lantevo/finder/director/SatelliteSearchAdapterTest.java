/*
 * Runs SatelliteSearchAdapter's filter over the seeded list with three queries, then checks the
 * count and the text_found view of the first row. Android's Filter works on a worker thread and
 * publishes its results later. Each count is therefore awaited through Host.await, not read right
 * after filter().
 */
package com.lantevo.finder.director;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantevo.finder.director.v3.Satellite;
import com.lantevo.finder.director.v3.SatelliteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The picker's filter by label and the highlighted match. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteSearchAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filterMatchesLabelsInAnyCaseAndHighlightsTheMatch() throws Exception {
        ArrayList<Satellite> satellites = SatelliteDatabase.loadSatellites(context);
        final SatelliteSearchAdapter adapter = new SatelliteSearchAdapter(context, satellites, Satellite.indexOf(satellites));

        // The query mixes case on purpose, since matching ignores case.
        adapter.getFilter().filter("hot BIRD");
        assertTrue(Host.await(() -> adapter.getCount() == 3));
        View row = adapter.getView(0, null, new FrameLayout(context));
        TextView found = row.findViewById(R.id.text_found);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals("Eutelsat Hot Bird 13B", found.getText().toString());
        Spanned highlighted = (Spanned) found.getText();
        ForegroundColorSpan[] spans = highlighted.getSpans(0, highlighted.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // "Eutelsat " is 9 characters and "Hot Bird" is 8, so the single span runs from 9 to 17.
        // The whole query is one match, not one per word.
        assertEquals(9, highlighted.getSpanStart(spans[0]));
        assertEquals(17, highlighted.getSpanEnd(spans[0]));

        // A formatted longitude matches too, because labels end with it.
        adapter.getFilter().filter("53.0°E");
        assertTrue(Host.await(() -> adapter.getCount() == 1));
        assertEquals("Express AM6", adapter.getSatellite(0).getName());

        // An empty query restores every satellite, and rows then hide text_found.
        adapter.getFilter().filter("");
        assertTrue(Host.await(() -> adapter.getCount() == satellites.size()));
        row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals(View.GONE, row.findViewById(R.id.text_found).getVisibility());
    }
}
