// Stands in for the host platform: a record of a custom table, as an entity reference names it.
package org.cyberix.model.customEntities;

public class CustomEntityInstance {
}
