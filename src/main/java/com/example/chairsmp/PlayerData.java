package com.example.chairsmp;

/**
 * One player's stored chair, kept in playerdata.yml under the player's UUID. The type stays null
 * until /chair get or give assigns one.
 */
public class PlayerData {
    public String chairType;
    public int chairLevel = 1;
    public int extraHearts;

    public PlayerData() {}

    public PlayerData(String chairType, int chairLevel, int extraHearts) {
        this.chairType = chairType;
        this.chairLevel = chairLevel;
        this.extraHearts = extraHearts;
    }
}
