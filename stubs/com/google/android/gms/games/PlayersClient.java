/*
 * Stand-in for Google Play services, a host program on the device with sign-in, games and ad
 * services behind it; none is here. Games calls are logged.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount mAccount;

    PlayersClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /** No games profile is here, so the player goes by the signed-in account's name. */
    public Task<Player> getCurrentPlayer() {
        return new Task<Player>(true, new Player(mAccount.getDisplayName()));
    }
}
