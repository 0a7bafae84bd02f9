/*
 * Stand-in for Google Play services, a host program on the device with sign-in, games and ad
 * services behind it; none is here. Games calls are logged.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    /** No games service tells the player's name, so it is empty. */
    public Task<Player> getCurrentPlayer() {
        return new Task<Player>(true, new Player(""));
    }
}
