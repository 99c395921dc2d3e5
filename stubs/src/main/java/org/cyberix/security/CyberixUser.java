// Stands in for the host platform: the user on whose behalf a script runs.
package org.cyberix.security;

public class CyberixUser {

    private final String userName;
    private final String fullName;

    public CyberixUser(String userName, String fullName) {
        this.userName = userName;
        this.fullName = fullName;
    }

    public String getFullNameOrUserName() {
        return fullName == null || fullName.isBlank() ? userName : fullName;
    }
}
