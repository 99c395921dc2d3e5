// Stands in for the host platform: the base of the API beans.
package org.cyberix.api;

public abstract class BaseApi {
}
