/*
 * Covers the help screens reached from the home drawer and the help entries opened directly. Each
 * test builds its screens with Robolectric. The next helper takes the intent the home screen
 * launched, checks which activity it targets and returns it, so the screen can be built from it.
 * The checks compare toolbar titles, texts from the app's string resources, list visibility and
 * whether back finishes the activity.
 */
package talrinia.talrinia.com.talrinia.push;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import talrinia.talrinia.com.talrinia.Host;
import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.home.HomeScreen;
import talrinia.talrinia.com.talrinia.ui.comun.TermsAndConditionsActivity;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.help.TipsActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Starts the backend before every test; the home screen needs it to open.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The menu's help opens the topic list; each topic shows its title and text, back returns to the list. */
    @Test
    public void menuHelpShowsEveryTopic() {
        HomeActivity home = HomeScreen.open();
        home.menuDrawerView.linearLayoutHelp.performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(home, HelpActivity.class)).setup().get();
        assertEquals("Ayuda", help.textViewToolbarTitle.getText().toString());

        // Each row holds the label in the list, the toolbar title once the topic is open, and the
        // name of its string resource. Label and title differ in some rows, for example "Reglas de
        // la comunidad" against "Reglas comunidad".
        String[][] topics = {
                {"Guía del alquiler", "Guía del alquiler", "help_guide_rent"},
                {"Reglas de la comunidad", "Reglas comunidad", "help_reglas_comunidad"},
                {"Registro y login", "Registro y login", "help_login"},
                {"Publicar prendas", "Publicar prendas", "help_publica"},
                {"Envíos", "Envíos", "help_envios"},
                {"Alquiler paso a paso", "Alquiler paso a paso", "help_alquiler_paso_a_paso"},
                {"Ingresos y pagos", "Ingresos y pagos", "help_ingresos_pagos"},
                {"Precio y fianza", "Precio y fianza", "help_precio_fianza"},
                {"Código de devolución", "Códigos de devolución", "help_codigos_alquiler_devolucion"},
                {"Contacta", "Contacto", "help_contacto"}};
        // The adapter must hold exactly the ten topics of the table, in the same order.
        assertEquals(topics.length, help.recyclerViewOptionsHelp.getAdapter().getItemCount());
        for (int i = 0; i < topics.length; i++) {
            // Scrolling and idling the main looper lays the row out; without it findViewByPosition
            // can return null for rows off screen.
            help.recyclerViewOptionsHelp.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View row = help.recyclerViewOptionsHelp.getLayoutManager().findViewByPosition(i);
            assertEquals(topics[i][0], ((TextView) row.findViewById(R.id.textView_NameOption)).getText().toString());
            row.findViewById(R.id.linearLayout_Contenedor).performClick();
            assertEquals(topics[i][1], help.textViewToolbarTitle.getText().toString());
            // The text is looked up by resource name. An unknown name gives 0, and getString then
            // throws instead of comparing.
            int text = help.getResources().getIdentifier(topics[i][2], "string", help.getPackageName());
            assertEquals(help.getString(text), help.textViewHelp.getText().toString());
            // While a topic is open the list is hidden, and back brings the list back instead of
            // closing the screen.
            assertEquals(View.GONE, help.recyclerViewOptionsHelp.getVisibility());
            help.imageViewToolbarBack.performClick();
            assertEquals(View.VISIBLE, help.recyclerViewOptionsHelp.getVisibility());
        }
        assertFalse(help.isFinishing());
        // Back on the list itself is what finishes the help activity.
        help.imageViewToolbarBack.performClick();
        assertTrue(help.isFinishing());
    }

    /** A screen that opens one topic directly shows it, and back closes the help at once. */
    @Test
    public void topicOpenedDirectlyClosesOnBack() {
        // The helpScreen extra opens one topic directly, without showing the list first.
        Intent intent = new Intent().putExtra("helpScreen", talrinia.talrinia.com.talrinia.modelo.enumeration.HelpScreen.GENERAL_HELP_ENVIOS);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("Envíos", help.textViewToolbarTitle.getText().toString());
        assertEquals(help.getString(R.string.help_envios), help.textViewHelp.getText().toString());
        help.imageViewToolbarBack.performClick();
        assertTrue(help.isFinishing());
    }

    /** The tips screen shows its tips. */
    @Test
    public void tipsShowTheirText() {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        assertEquals(tips.getString(R.string.tips_text), ((TextView) tips.findViewById(R.id.textView_Tips)).getText().toString());
        tips.imageViewToolbarBack.performClick();
        assertTrue(tips.isFinishing());
    }

    /** The menu's terms show their text without markup; accepting closes them. */
    @Test
    public void menuTermsShowPlainTextAndAcceptCloses() {
        HomeActivity home = HomeScreen.open();
        home.menuDrawerView.linearLayoutTermsAndConditions.performClick();
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, next(home, TermsAndConditionsActivity.class)).setup().get();
        String shown = terms.textViewPrivacyPoliticy.getText().toString();
        assertTrue(shown, shown.startsWith("Términos y condiciones") && shown.contains("Al usar la aplicación aceptas"));
        // No "<" means any markup in the text was rendered or removed before being shown.
        assertFalse(shown, shown.contains("<"));
        terms.buttonAccept.performClick();
        assertTrue(terms.isFinishing());
    }

    /**
     * Reads the next intent the home screen started and fails unless it targets the expected
     * screen; the caller builds that screen from it.
     */
    private static Intent next(HomeActivity home, Class<?> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
