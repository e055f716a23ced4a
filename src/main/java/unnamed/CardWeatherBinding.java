/*
 * Holds the weather card's single view, the forecast RecyclerView, which is found once in the
 * constructor from a root that should come from LAYOUT.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallezo.traveller.R;

/**
 * Binding of the weather card: one horizontal list of city forecasts.
 */
public class CardWeatherBinding extends StaticBinding {

    public static final int LAYOUT = R.layout.card_weather;

    public final RecyclerView weatherList;

    public CardWeatherBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        weatherList = (RecyclerView) root.findViewById(R.id.weather_list);
    }
}
