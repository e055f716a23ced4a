package unnamed;

/**
 * A presenter works only between its screen's start and stop: stop cancels what start began.
 */
public interface BasePresenter {

    void start();

    void stop();
}
