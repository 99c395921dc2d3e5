/*
 * Forwards each order-modification request unchanged to the injected ModifySubscriptionApi and
 * returns its ActionStatus directly, with no exception handling of its own.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.VeModifyOrderDto;
import org.cyberix.api.ModifySubscriptionApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.rest.ModifySubscriptionRs;

public class ModifySubscriptionRsImpl extends BaseRs implements ModifySubscriptionRs {

    @Inject
    private ModifySubscriptionApi modifySubscriptionApi;

    @Override
    public ActionStatus modifyOrder(VeModifyOrderDto dto) {

        return modifySubscriptionApi.modifyOrder(dto);
    }
}
