// Stand-in for Google Play Games (play-services-games is not served): only the scope the app asks for.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
}
