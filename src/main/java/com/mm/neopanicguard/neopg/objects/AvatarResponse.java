/*
 * Reply to an avatar call, carrying only the shared success, error, message and url fields of
 * DefaultJsonResponse.
 */
package com.mm.neopanicguard.neopg.objects;

public class AvatarResponse extends DefaultJsonResponse {
}
