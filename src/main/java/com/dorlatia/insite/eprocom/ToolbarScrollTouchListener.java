package com.dorlatia.insite.eprocom;

import android.view.MotionEvent;
import android.view.View;

// Listener de l'action du toucher : la barre d'outils principale
// disparait si l'on remonte la page (scroll) et
// réapparait si l'on redescend la page.
class ToolbarScrollTouchListener implements View.OnTouchListener
{
    final MainActivity activity;

    ToolbarScrollTouchListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // En remontant, les boutons sont masqués ;
            // en redescendant, ils se réaffichent et
            // reprennent place sur la barre d'outils.
            float currentY = event.getY();
            // progress is the reference Y. Each switch shifts it by the bar height, which creates
            // a dead zone. For example, with reference 500 and bar height 120, a finger at 480
            // hides the bar and the reference becomes 620. The bar then reappears only once the
            // finger goes below 620.
            if( activity.progress > currentY )
            {
                // On remonte, les boutons se rétractent
                if( activity.buttonsVisible == true )
                {
                    // On anime la rétraction des boutons
                    activity.hideButtons(100);
                    // On décale la position de référence de la hauteur de la barre
                    activity.progress += activity.buttonsLayout.getHeight();
                }
            }
            else if ( activity.progress < currentY )
            {
                // On redescend, les boutons s'étendent
                if( activity.buttonsVisible == false )
                {
                    // On anime l'extension des boutons
                    activity.revealButtons(100);
                    // On décale la position de référence de la hauteur de la barre
                    activity.progress -= activity.buttonsLayout.getHeight();
                }
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Le doigt est posé : on mémorise la position de départ
            activity.available = true;
            activity.progress = event.getY();
        }
        // This is a separate if, not else-if, so ACTION_UP always clears the reference to 0 before
        // the next ACTION_DOWN.
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            // L'utilisateur n'a plus le doigt sur l'écran
            activity.available = false;
            // La position de référence est remise à zéro
            activity.progress = 0;
        }
        // Returning false leaves the event unconsumed, so the view still scrolls.
        return false;
    }
}
