/*
 * An online game-services account (leaderboards, achievements) that the screens refresh when they
 * open and update when the local statistics change.
 */
package services;

public interface GameServices {
    void refresh();

    void update();
}
