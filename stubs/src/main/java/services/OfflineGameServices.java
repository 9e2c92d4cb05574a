/*
 * Stand-in for an online game-services account, which can't be had here: there is no account, so
 * refreshing and updating have nothing to send. ButiCardGame uses it when the host hands in none.
 */
package services;

public class OfflineGameServices implements GameServices {
    @Override
    public void refresh() {
    }

    @Override
    public void update() {
    }
}
