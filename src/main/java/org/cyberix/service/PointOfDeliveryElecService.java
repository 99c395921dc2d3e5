package org.cyberix.service;

import javax.ejb.Stateless;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.service.base.BusinessService;

/**
 * Service for operations on {@link PointOfDeliveryElec} entities.
 */
@Stateless
public class PointOfDeliveryElecService extends BusinessService<PointOfDeliveryElec> {
}
