package android.databinding;

/**
 * The data binding compiler generates this interface for each app, with one getter per class
 * that holds instance binding adapters. The app has none, so it is empty.
 */
public interface DataBindingComponent {
}
