// Stands in for the host platform: rating; nothing of it is called here.
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;


@Stateless
public class RatingService {
}
