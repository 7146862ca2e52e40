/*
 * A team record whose init copies teamID and teamName into the inherited id and name fields.
 */
package com.mitezo.adapter;

import com.mitezo.entity.TextBase;

public class Team extends TextBase{
    public int teamID;
    public String teamName;
    public String authorizerAppId;
    @Override
    public void init() {
        this.name = this.teamName;
        this.id = this.teamID;
    }
}
