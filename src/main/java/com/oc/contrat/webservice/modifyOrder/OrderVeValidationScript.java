package com.oc.contrat.webservice.modifyOrder;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.script.Script;

/**
 * Validates the commercial order of the context ("commercialOrder"), as ModifySubscriptionApi asks
 * once no return from the grid operator is awaited.
 */
public class OrderVeValidationScript extends Script {

	/**
	 * Serialization requires this version id field.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The service is looked up by its simple class name when the script instance is built, not on
	 * each call.
	 */
	private final transient CommercialOrderService commercialOrderService = (CommercialOrderService) getServiceInterface(
			CommercialOrderService.class.getSimpleName());

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		// The context must hold a CommercialOrder under "commercialOrder". A missing entry makes
		// the status change below throw NullPointerException.
		CommercialOrder commercialOrder = (CommercialOrder) methodContext.get("commercialOrder");
		// The status is stored as the enum name, the form PodEventSynchronizeJob compares against
		// when it updates order offers.
		commercialOrder.setStatus(CommercialOrderEnum.VALIDATED.name());
		// The status change is kept only through this update. It runs only when the cast and
		// setStatus above succeed.
		commercialOrderService.update(commercialOrder);
	}
}
