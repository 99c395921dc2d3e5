// Stands in for the host platform: the base of the REST resources.
package org.cyberix.api.rest;

public interface IBaseRs {
}
