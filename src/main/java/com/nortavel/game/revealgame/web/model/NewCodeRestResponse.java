/*
 * Carries the invitation code returned by getInvitationCode.
 */
package com.nortavel.game.revealgame.web.model;

public class NewCodeRestResponse {
    private String code;

    public String getCode() {return code;}

}
