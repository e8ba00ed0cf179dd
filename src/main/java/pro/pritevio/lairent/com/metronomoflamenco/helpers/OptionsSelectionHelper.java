package pro.pritevio.lairent.com.metronomoflamenco.helpers;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;

public class OptionsSelectionHelper{

    /**
     * Mostrar un menu en base a una opción con animación
     */
    public static void openOptionWithAnimation(int selected,final View container,int posX,int posY){
        // Si el que vamos a abrir con la animación es el mismo que
        // el que ya tenemos abierto vamos a cerrar la misma
        if(MainActivity.mSelectedOption == selected){
            // Selecting the option that is already open toggles it closed instead of replaying the
            // opening animation.
            closeOptionWithAnimation(container, posX, posY);
        }else{
            // The selection is recorded before the animation runs, so a second tap during the 200
            // ms expansion already counts as the open option and closes it.
            MainActivity.mSelectedOption = selected;
            // cargar la animación de expansión
            int animationDuration = 200;// 200 ms
            // Scales from 0 to 1 on both axes around the pixel (posX, posY), so the menu appears
            // to grow out of that point.
            ScaleAnimation sa = new ScaleAnimation(0,1,0,1,posX,posY);
            sa.setDuration(animationDuration);
            //Iniciamos la animacion
            container.startAnimation(sa);
            // Made visible right after the animation starts; the animation drives the first frames
            // from scale 0, so the full-size view does not flash.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ocultar el menu ejecuta la animación y lo hace invisible.
     */
    public static void closeOptionWithAnimation(final View container,int posX,int posY){
        // Si ya hay una opción seleccionada hay que cerrarla
        // cargar la animación de contracción
        int animationDuration = 200;
        // Mirror of the opening animation: shrinks from 1 to 0 towards the same pivot point.
        ScaleAnimation sa = new ScaleAnimation(1,0,1,0,posX,posY);
        sa.setDuration(animationDuration);
        // Without fill-after the view snaps back to full size when the animation ends, which is
        // why the listener hides it with GONE.
        sa.setFillAfter(false);
        // El listener de la animación para ocultar el menu si termino de hacer la animación.
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding and resetting mSelectedOption to -1 only happen at the end of the
                // animation, so until then the option still counts as open.
                container.setVisibility(View.GONE);
                MainActivity.mSelectedOption = -1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Iniciamos la ejecución de la animación y al terminar de animate
        // el setAnimationListener ejecutara el código que tiene dentro.
        container.startAnimation(sa);
    }

    /**
     * Crea un tile de la barra superior y lo añade al ViewGroup que tambien lo recibe como parametro
     */
    public static void createBottomTileAndAddIt(
            final MainActivity activity,
            final ViewGroup parent,
            final int index){
        // Inflated with attachToRoot false so the parent's layout params exist but the view is
        // added explicitly at the end.
        LinearLayout lloText = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.text_for_scroll,parent,false);
        final TextView tv = (TextView)lloText.findViewById(R.id.text_palo);
        tv.setTypeface(MainActivity.mTypeface);
        // Each tile is a third of the screen width, so three tiles fit on screen; height is 11.7%
        // of the width, e.g. 1080 px gives 360 x 126 px.
        lloText.getLayoutParams().width = MainActivity.mScreenWidth/3;
        tv.getLayoutParams().width = MainActivity.mScreenWidth/3;
        lloText.getLayoutParams().height = (int)(MainActivity.mScreenWidth*0.117);
        tv.getLayoutParams().height = (int)(MainActivity.mScreenWidth*0.117);
        // A negative index creates an empty tile with no text or click listener.
        if(index>=0){
            // The tile matching the current pager position starts with the selected style.
            if(index == MainActivity.mPagerPosition){
                tv.setBackgroundResource(R.drawable.azulejos_palos_selected);
                tv.setTextColor(Color.parseColor("#ECF2FD"));
            }
            final String paloSelectedName = activity.mSectionsPagerAdapter.getPageTitle(index).toString().toUpperCase();
            tv.setText(paloSelectedName);
            lloText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.sendEvent(activity,"HorizontalScroll","paloSelected",paloSelectedName);
                    // Restyles the tiles before the pager moves, while mPagerPosition still holds
                    // the previous page.
                    paloSelectedInSelector(index,parent);
                    activity.mViewPager.setCurrentItem(index);
                }
            });
        }
        parent.addView(lloText);
    }

    /**
     * Este método recibe la seleccion de palo en la barra horizontal, actualiza el
     * estilo de los tiles y desplaza la barra hasta el tile seleccionado.
     */
    public static void paloSelectedInSelector(
            int selected,
            ViewGroup mHorizontalPaloSelector){
        // Recojo de las variables del main el tile de arriba para quitarle el estilo visual
        int nextPos = selected+1;
        // Relies on mPagerPosition still being the old page; calling this after it is updated
        // would restyle the wrong tile.
        TextView previousTV = (TextView)mHorizontalPaloSelector.getChildAt(MainActivity.mPagerPosition+1).findViewById(R.id.text_palo);
        previousTV.setBackgroundResource(R.drawable.azulejos_palos);
        previousTV.setTextColor(Color.parseColor("#212258"));
        TextView newTV = (TextView)mHorizontalPaloSelector.getChildAt(nextPos).findViewById(R.id.text_palo);
        newTV.setTextColor(Color.parseColor("#ECF2FD"));
        newTV.setBackgroundResource(R.drawable.azulejos_palos_selected);
        // Scrolls so the centre of the selected tile sits at screen centre: with width 1080 and
        // nextPos 3, tile 360 gives 1080 - 540 + 180 = 720.
        int tileSize = MainActivity.mScreenWidth/3;
        ((HorizontalScrollView)mHorizontalPaloSelector.getParent()).smoothScrollTo((tileSize*nextPos)-(MainActivity.mScreenWidth/2)+(tileSize/2), 0);
    }
}
