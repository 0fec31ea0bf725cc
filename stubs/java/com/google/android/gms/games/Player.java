// Stand-in for Play Games v1's Player: the one signed-in player of the stand-in.
package com.google.android.gms.games;

public class Player {
}
