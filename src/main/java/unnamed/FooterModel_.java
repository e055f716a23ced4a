package unnamed;

/**
 * Generated-style subclass of FooterModel. The footer has no attributes, so equality is the
 * superclass's.
 */
public class FooterModel_ extends FooterModel {
}
