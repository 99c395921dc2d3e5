package org.cyberix.api;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.VeModifyOrderDto;
import org.cyberix.VeOrderOfferDto;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.cpq.CommercialOrderApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.dto.CustomFieldDto;
import org.cyberix.api.dto.CustomFieldValueDto;
import org.cyberix.api.dto.cpq.OrderAttributeDto;
import org.cyberix.api.dto.cpq.OrderProductDto;
import org.cyberix.api.dto.cpq.order.CommercialOrderDto;
import org.cyberix.api.dto.cpq.order.OrderOfferDto;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.cpq.Attribute;
import org.cyberix.model.cpq.Product;
import org.cyberix.model.cpq.ProductVersion;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.OfferLineTypeEnum;
import org.cyberix.model.cpq.commercial.OrderAttribute;
import org.cyberix.model.cpq.commercial.OrderOffer;
import org.cyberix.model.cpq.commercial.OrderProduct;
import org.cyberix.model.cpq.commercial.ProductActionTypeEnum;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.ServiceInstanceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.catalog.impl.OfferTemplateService;
import org.cyberix.service.catalog.impl.ProductTemplateService;
import org.cyberix.service.cpq.AttributeService;
import org.cyberix.service.cpq.OfferComponentService;
import org.cyberix.service.cpq.ProductService;
import org.cyberix.service.cpq.ProductVersionService;
import org.cyberix.service.cpq.order.CommercialOrderService;
import org.cyberix.service.cpq.order.OrderAttributeService;
import org.cyberix.service.cpq.order.OrderOfferService;
import org.cyberix.service.cpq.order.OrderProductService;
import org.cyberix.service.cpq.order.OrderTypeService;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.cyberix.service.script.ScriptInstanceService;

/**
 * ModifySubscriptionApi.
 *
 */
@Stateless
public class ModifySubscriptionApi extends BaseApi {

	@Inject
	private SubscriptionService subscriptionService;

	@Inject
	private ProductService productService;

	@Inject
	private OfferComponentService offerComponentService;

	@Inject
	private UserAccountService userAccountService;

	@Inject
	private BillingAccountService billingAccountService;

	@Inject
	private CommercialOrderService commercialOrderService;

	@Inject
	private CommercialOrderApi commercialOrderApi;

	@Inject
	private ScriptInstanceService scriptInstanceService;

	@Inject
	OfferTemplateService offerTemplateService;

	@Inject
	CustomFieldTemplateService customFieldTemplateService;

	@Inject
	OrderOfferService orderOfferService;

	@Inject
	ProductVersionService productVersionService;

	@Inject
	ProductTemplateService productTemplateService;

	@Inject
	OrderProductService orderProductService;

	@Inject
	AttributeService attributeService;

	@Inject
	OrderAttributeService orderAttributeService;

	@Inject
	OrderTypeService orderTypeService;

	@Inject
	ServiceInstanceService serviceInstanceService;

	@Resource
	private SessionContext sessionContext;

	/**
	 * Method to modify order
	 * @param veModifyOrderDto : parameter dto of the order
	 * @return
	 */
	public ActionStatus modifyOrder(VeModifyOrderDto veModifyOrderDto) {
		// This context is shared with the validation script, which receives "userAccount" and
		// "commercialOrder".
		Map<String, Object> orderVeValidationScriptContext = new HashMap<>();
		try {
			// check parameters order
			checkParametersFormat(veModifyOrderDto);

			// get user account
			UserAccount userAccount = getUserAccount(veModifyOrderDto.getUserAccountCode());

			// get BillingAccount
			BillingAccount billingAccount = getBillingAccount(veModifyOrderDto.getBillingAccountCode());

			orderVeValidationScriptContext.put("userAccount", userAccount);

			// contract statuts verification
			List<VeOrderOfferDto> orderOfferDtos = veModifyOrderDto.getVeOrderOfferDtoList();
			// Every subscription is checked before any order is created or updated. A single bad
			// offer leaves nothing persisted by this call.
			for (VeOrderOfferDto orderOfferDto : orderOfferDtos) {
				isSubscriptionModifiable(orderOfferDto);
			}

			// if a commercial order code is given, retrieve the order, and execute the validation script
			if (veModifyOrderDto.getCommercialOrderCode() != null && !veModifyOrderDto.getCommercialOrderCode().isBlank()) {
				CommercialOrder commercialOrder = commercialOrderService.findByCode(veModifyOrderDto.getCommercialOrderCode());
				if (commercialOrder == null) {
					throw new ValidationException("No commercial order with code : " + veModifyOrderDto.getCommercialOrderCode());
				} else if("VALIDATED".equalsIgnoreCase(commercialOrder.getStatus())) {
					throw new ValidationException("Commercial order with code : " + veModifyOrderDto.getCommercialOrderCode() + " is already validated");
				}

				// executing orderVeValidationScript
				// The validation script runs only when every offer's two case numbers match.
				// Otherwise the order stays as it is, or is cancelled by verifyGRDReturn, and the
				// call still reports success.
				if (verifyGRDReturn(commercialOrder)) {
					orderVeValidationScriptContext.put("commercialOrder", commercialOrder);
					scriptInstanceService.execute("com.oc.contrat.webservice.modifyOrder.OrderVeValidationScript", orderVeValidationScriptContext);
				}				
			} else {

				CommercialOrderDto commercialOrderDto = new CommercialOrderDto();

				// create a commercial order with his oredr offers and order products
				CommercialOrder commercialOrder = createCommercialOrder(veModifyOrderDto, commercialOrderDto, userAccount, billingAccount);

				orderVeValidationScriptContext.put("commercialOrder", commercialOrder);

				// check if field case Number != null
				if (isGrdOrEnedisReturnExpected(veModifyOrderDto)) {
					// description = ATTENTE RETOUR FOURNISSEUR for the order and its subscriptions
					commercialOrder.setDescription("ATTENTE RETOUR FOURNISSEUR");
					// The order and each of its subscriptions get the same description while the
					// return is awaited.
					commercialOrderService.update(commercialOrder);
					List<OrderOffer> offers = commercialOrder.getOffers();
					for (OrderOffer orderOffer : offers) {
						// set description
						Subscription subscription = orderOffer.getSubscription();

						// update subscription
						subscription.setDescription("ATTENTE RETOUR FOURNISSEUR");
						subscriptionService.update(subscription);
					}

				} else {
					// executing orderVeValidationScript
					scriptInstanceService.execute("com.oc.contrat.webservice.modifyOrder.OrderVeValidationScript", orderVeValidationScriptContext);
				}

			}
			return new ActionStatus(ActionStatusEnum.SUCCESS, "order lines are treated successfully");
		} catch (Exception e) {
			// Every failure, including validation errors, is returned as a FAIL status carrying
			// the exception message, and what this call stored is rolled back. This method never
			// throws.
			sessionContext.setRollbackOnly();
			return new ActionStatus(ActionStatusEnum.FAIL, e.getMessage());
		}
	}

	/**
	 * Checks if the subscription is modifiable
	 * 
	 * @param veOrderOfferDto
	 */
	public void isSubscriptionModifiable(VeOrderOfferDto veOrderOfferDto) {
		String subscriptionCode = veOrderOfferDto.getSubscriptionCode();
		Subscription subscription = subscriptionService.findByCode(subscriptionCode);
		if (subscription == null) {
			throw new ValidationException("The subscription with code " + subscriptionCode + " does not exist.");
		}

		// check subscription status
		switch (subscription.getStatus().toString()) {
		// Only these two statuses block the modification. Any other status lets the product checks
		// run.
		case "RESILIATED":
			throw new ValidationException("Contract terminated, please submit a subscription request.");
		case "SUSPENDED":
			throw new ValidationException("Contract suspended, manual action required.");
		}

		List<OrderProductDto> orderProductDtos = veOrderOfferDto.getOrderProducts();
		checkOrderProducts(orderProductDtos, subscription);
	}

	/**
	 * Check order products rules
	 * 
	 * @param orderProductDtos
	 * @param subscription
	 */
	public void checkOrderProducts(List<OrderProductDto> orderProductDtos, Subscription subscription) {
		OfferTemplate offerTemplate = subscription.getOffer();
		for (OrderProductDto orderProductDto : orderProductDtos) {
			String productCode = orderProductDto.getProductCode();
			Product product = productService.findByCode(productCode);
			if (product == null) {
				throw new ValidationException("The product with code " + productCode + " does not exist.");
			}
			ProductActionTypeEnum actionType = orderProductDto.getActionType();

			// This is looked up for every product, whatever its action type. A product not linked
			// to the subscription's offer therefore fails validation even if it is not being
			// suspended.
			Integer isMandatory = isMandatory(product, offerTemplate);

			// Only SUSPEND on a product whose component has mandatory = 1 is rejected. All other
			// actions pass.
			if (actionType != null && "SUSPEND".equalsIgnoreCase(actionType.toString())) {
				if (isMandatory.equals(1)) {
					throw new ValidationException("Cannot cancel a mandatory product " + productCode);
				}
			}
		}
	}

	/**
	 * Check if the product is mandatory
	 * 
	 * @param product
	 * @param offerTemplate
	 * @return
	 */
	private Integer isMandatory(Product product, OfferTemplate offerTemplate) {
		// The newest component row wins (highest id), so a product linked to the same offer more
		// than once is judged by its latest link only.
		String query = "select mandatory from cpq_offer_component where product_id = :productID and offer_template_id = :offerTemplateID order by id desc limit 1";

		@SuppressWarnings("unchecked")
		List<Object> productsList = offerComponentService.getEntityManager().createNativeQuery(query).setParameter("offerTemplateID", offerTemplate.getId())
				.setParameter("productID", product.getId()).getResultList();
		if (productsList.isEmpty()) {
			throw new ValidationException("The product with code " + product.getCode() + " is not linked to : " + offerTemplate);
		}

		// The cast assumes the driver returns the mandatory column as Integer. The caller then
		// compares it with 1, so any other value counts as optional.
		return (Integer) productsList.get(0);
	}

	/**
	 * Check parameters
	 * 
	 * @param veModifyOrderDto
	 */
	private void checkParametersFormat(VeModifyOrderDto veModifyOrderDto) {
		// The mandatory-field check runs first, so a request missing several fields gets one
		// combined report before any date is looked at.
		checkMandatoryParams(veModifyOrderDto);
		boolean isNull = false;
		int i = 0;

		// check delivery dates in the veModifyOrderDto
		if (veModifyOrderDto.getDeliveryDate() == null) {
			isNull = true;
		}

		// check delivery dates in the order offers and their order products
		List<VeOrderOfferDto> orderOfferDtos = veModifyOrderDto.getVeOrderOfferDtoList();
		// The loop stops at the first missing date at any level: order, offer, or product. The
		// inner break leaves only the product loop, and isNull then ends the while.
		while (!isNull && i < orderOfferDtos.size()) {
			if (orderOfferDtos.get(i).getDeliveryDate() == null) {
				isNull = true;
				break;
			}

			for (OrderProductDto orderProductDto : orderOfferDtos.get(i).getOrderProducts()) {
				if (orderProductDto.getDeliveryDate() == null) {
					isNull = true;
					break;
				}
			}
			i++;
		}

		if (isNull) {
			throw new ValidationException("Delivery dates shouldn't be null");
		}
	}

	/**
	 * Check Mandatory params
	 * 
	 * @param veModifyOrderDto
	 */
	private void checkMandatoryParams(VeModifyOrderDto veModifyOrderDto) {
		String errorReport = "";

		if (veModifyOrderDto.getBillingAccountCode() == null || veModifyOrderDto.getBillingAccountCode().isBlank()) {
			errorReport = errorReport.concat("Missed mandatory parameter : billingAccountCode\n");
		}

		if (veModifyOrderDto.getSalesPersonName() == null || veModifyOrderDto.getSalesPersonName().isBlank()) {
			errorReport = errorReport.concat("Missed mandatory parameter : salesPersonName \n");
		}

		if (veModifyOrderDto.getSellerCode() == null || veModifyOrderDto.getSellerCode().isBlank()) {
			errorReport = errorReport.concat("Missed mandatory parameter : sellerCode \n");
		}

		List<VeOrderOfferDto> veOrderOfferDtos = veModifyOrderDto.getVeOrderOfferDtoList();
		for (OrderOfferDto veOrderOfferDto : veOrderOfferDtos) {
			if (veOrderOfferDto.getSubscriptionCode() == null || veOrderOfferDto.getSubscriptionCode().isBlank()) {
				// Offers are numbered from 1. For example, the second offer without a subscription
				// code is reported as "orderOffer number : 2".
				errorReport = errorReport.concat("Missed mandatory parameter : subscriptionCode on orderOffer number : " + (veOrderOfferDtos.indexOf(veOrderOfferDto) + 1) + "\n");
			}

			if (veOrderOfferDto.getOrderLineType() == null) {
				errorReport = errorReport.concat("Missed mandatory parameter : orderLineType on orderOffer number : " + (veOrderOfferDtos.indexOf(veOrderOfferDto) + 1) + "\n");
			}
		}

		// All missing fields are collected and thrown together, one per line, instead of stopping
		// at the first.
		if (!errorReport.isBlank()) {
			throw new ValidationException(errorReport);
		}
	}

	/**
	 * Creates a commercial order
	 * 
	 * @param veModifyOrderDto
	 * @param commercialOrderDto
	 * @param userAccount
	 * @param billingAccount
	 * @return saved commercial order
	 * @throws BusinessException
	 */
	private CommercialOrder createCommercialOrder(VeModifyOrderDto veModifyOrderDto, CommercialOrderDto commercialOrderDto, UserAccount userAccount, BillingAccount billingAccount)
			throws BusinessException {

		List<OrderOffer> orderOffers = new ArrayList<OrderOffer>();

		try {
			commercialOrderDto.setOrderDate(new Date());
			commercialOrderDto.setUserAccountCode(userAccount.getCode());
			commercialOrderDto.setBillingAccountCode(billingAccount.getCode());
			// The seller comes from the user account's customer, not from the request's
			// sellerCode, which is only checked for presence.
			commercialOrderDto.setSellerCode(userAccount.getBillingAccount().getCustomerAccount().getCustomer().getSeller().getCode());
			commercialOrderDto.setOrderTypeCode("MAJ");

			// order
			commercialOrderDto = commercialOrderApi.create(commercialOrderDto);
			// The order is reloaded by id to work on the managed entity rather than the returned
			// DTO.
			CommercialOrder commercialOrder = commercialOrderService.findById(commercialOrderDto.getId());

			for (VeOrderOfferDto veOrderOfferDto : veModifyOrderDto.getVeOrderOfferDtoList()) {

				OrderOffer orderOffer = createOrderOffer(veOrderOfferDto, commercialOrder);

				// add offer to offers list
				orderOffers.add(orderOffer);

			}

			// change state to finalized
			commercialOrder.setStatus("FINALIZED");

			// set commercial order offers
			commercialOrder.setOffers(orderOffers);

			// set order number
			commercialOrder.setOrderNumber(commercialOrder.getCode());

			// update order
			commercialOrderService.update(commercialOrder);
			return commercialOrder;

		} catch (Exception e) {
			// Any failure here, including one from an offer or product, surfaces as a
			// BusinessException. Only the message and cause are kept.
			throw new BusinessException("Error : failed to create commercial order " + e.getMessage() + " - Cause " + e.getCause());
		}
	}

	/**
	 * Get billing account Method
	 * @param billingAccountCode
	 * @return
	 */
	private BillingAccount getBillingAccount(String billingAccountCode) {

		try {
			BillingAccount billingAccount = billingAccountService.findByCode(billingAccountCode);

			if (billingAccount == null) {
				throw new BusinessException("No billingAccount with code " + billingAccountCode);
			}

			return billingAccount;
		} catch (Exception e) {
			// The exception is rethrown as a BusinessException keeping only the message, so the
			// original type is lost.
			throw new BusinessException(e.getMessage());
		}
	}

	/**
	 * Get userAccount Method
	 * @param userAccountCode
	 * @return 
	 */
	private UserAccount getUserAccount(String userAccountCode) {

		try {
			UserAccount userAccount = userAccountService.findByCode(userAccountCode);

			if (userAccount == null) {
				throw new BusinessException("No userAccount with code " + userAccountCode);
			}

			return userAccount;
		} catch (Exception e) {
			throw new BusinessException(e.getMessage());
		}
	}

	/**
	 * Creates an order offer
	 * 
	 * @param veOrderOfferDto
	 * @param commercialOrder
	 * @return a saved order offer
	 */
	private OrderOffer createOrderOffer(VeOrderOfferDto veOrderOfferDto, CommercialOrder commercialOrder) {

		OrderOffer orderOffer = new OrderOffer();

		List<OrderProductDto> orderProductDTOs = veOrderOfferDto.getOrderProducts();

		try {
			// associate order to orderOffer
			orderOffer.setOrder(commercialOrder);

			orderOffer.setDeliveryDate(veOrderOfferDto.getDeliveryDate());

			// set offer template
			orderOffer.setOfferTemplate(getOfferTemplate(veOrderOfferDto.getOfferTemplateCode()));

			// set user account
			orderOffer.setUserAccount(commercialOrder.getUserAccount());

			// set AMEND as line type
			orderOffer.setOrderLineType(OfferLineTypeEnum.AMEND);

			// retrieve and create custom fields
			addCustomFieldsToOrderOffer(veOrderOfferDto, orderOffer);

			Subscription subscription = subscriptionService.findByCode(veOrderOfferDto.getSubscriptionCode());
			orderOffer.setSubscription(subscription);

			Gson gson = new Gson();
			String homeInfoDto = gson.toJson(veOrderOfferDto.getHomeInfoDto());
			String podDto = gson.toJson(veOrderOfferDto.getPointOfDeliveryDto());

			// These are set after the request's custom fields, so a request field with one of
			// these codes is overwritten.
			orderOffer.setCfValue("ve_orderoffer_homeinfo_request", homeInfoDto);
			orderOffer.setCfValue("ve_orderoffer_pod_request", podDto);
			// verifyGRDReturn reads this value back when the order is submitted again by code.
			orderOffer.setCfValue("ve_orderoffer_case_number", veOrderOfferDto.getCaseNumber());

			// The offer must be persisted before its products are created, because each product
			// references it.
			orderOfferService.create(orderOffer);

			populateOrderProducts(commercialOrder, orderOffer, orderProductDTOs);

		} catch (Exception e) {
			throw new BusinessException("can not create a new orderOffer " + e.getMessage());
		}
		// The offer is reloaded so the caller gets the stored state after products were added.
		return orderOfferService.findById(orderOffer.getId());
	}

	/**
	 * Get offer template Method
	 * 
	 * @param code
	 * @return
	 */
	private OfferTemplate getOfferTemplate(String code) {

		try {
			return offerTemplateService.findByCode(code);
		} catch (Exception e) {
			// Only an exception is converted here. A lookup that finds nothing is passed back as
			// is.
			throw new ValidationException("can not find offer template with code " + code);
		}
	}

	/**
	 * Add custom fields to order offer
	 * 
	 * @param veOrderOfferDto
	 * @param orderOffer
	 */
	private void addCustomFieldsToOrderOffer(VeOrderOfferDto veOrderOfferDto, OrderOffer orderOffer) {

		List<CustomFieldDto> customFieldDtos = veOrderOfferDto.getCustomFields().getCustomField();

		for (CustomFieldDto customFieldDto : customFieldDtos) {
			Object cfValue = fetchCustomFieldValue(customFieldDto.getCode(), customFieldDto);
			// Values that resolve to null are skipped, including codes with no OrderOffer
			// template.
			if (cfValue != null)
				orderOffer.setCfValue(customFieldDto.getCode(), periodFromDeliveryDate(veOrderOfferDto.getDeliveryDate()), -1, cfValue);
		}
	}

	/**
	 * Get custom field value from the DTO
	 * 
	 * @param cfCode
	 * @param customFieldDto
	 * @return the custom field value
	 */
	@SuppressWarnings("incomplete-switch")
	private Object fetchCustomFieldValue(String cfCode, CustomFieldDto customFieldDto) {

		// setting the default value of the custom field
		Object output = null;

		// Only fields with a template for OrderOffer produce a value. Types not listed in the
		// switch yield null.
		CustomFieldTemplate customFieldTemplate = customFieldTemplateService.findByCodeAndAppliesTo(cfCode, "OrderOffer");
		if (customFieldTemplate != null) {
			switch (customFieldTemplate.getFieldType()) {
			case DATE:
				output = customFieldDto.getDateValue();
				break;
			case STRING:
				output = customFieldDto.getStringValue();
				break;
			case BOOLEAN:
				output = customFieldDto.getBooleanValue();
				break;
			case DOUBLE:
				output = customFieldDto.getDoubleValue();
				break;
			case MULTI_VALUE:
				Map<String, CustomFieldValueDto> cfMapValue = customFieldDto.getMapValue();
				Map<String, Object> multiValueOutput = new HashMap<String, Object>();
				for (String key : cfMapValue.keySet()) {
					multiValueOutput.put(key, cfMapValue.get(key).getValue());
				}
				// Map entries are flattened to their raw values before storing.
				return multiValueOutput;
			case LIST:
				output = customFieldDto.getListValue();
				break;
			case LONG:
				output = customFieldDto.getLongValue();
				break;
			}
		}
		return output;
	}

	/**
	 * Initial the custom field period with the delivery Date
	 * 
	 * @param deliveryDate
	 * @return Date period
	 */
	public DatePeriod periodFromDeliveryDate(Date deliveryDate) {
		DatePeriod period = new DatePeriod();
		period.setFrom(deliveryDate);
		return period;
	}

	/**
	 * Populate and create order products
	 * 
	 * @param commercialOrder
	 * @param orderOffer
	 * @param orderProductDTOs
	 */
	private void populateOrderProducts(CommercialOrder commercialOrder, OrderOffer orderOffer, List<OrderProductDto> orderProductDTOs) {
		try {
			Subscription subscription = orderOffer.getSubscription();
			List<OrderProduct> orderOfferProducts = new ArrayList<OrderProduct>();
			for (OrderProductDto orderProductDTO : orderProductDTOs) {
				OrderProduct orderProduct = new OrderProduct();
				// retreiving order attributes of a particular order product
				List<OrderAttributeDto> orderAttributeDtos = orderProductDTO.getOrderAttributes();

				// associate order to order product
				orderProduct.setOrder(commercialOrder);

				// set quantity
				orderProduct.setQuantity(orderProductDTO.getQuantity());

				// set delivery date
				orderProduct.setDeliveryDate(orderProductDTO.getDeliveryDate());

				// set product action type
				orderProduct.setProductActionType(orderProductDTO.getActionType());

				// set product version
				String code = orderProductDTO.getProductCode();
				// Each product is attached to its current version, not to a version chosen by the
				// caller.
				int versionID = this.getCurrentVersion(this.getProductTemplateByCode(code));
				ProductVersion version = productVersionService.findById((long) versionID);
				orderProduct.setProductVersion(version);

				// set service instance
				ServiceInstance serviceInstance = serviceInstanceService.findByCodeAndCodeSubscriptionId(orderProductDTO.getProductCode(), subscription);
				orderProduct.setServiceInstance(serviceInstance);

				// set order offer
				orderProduct.setOrderOffer(orderOffer);

				// save order product
				orderProductService.create(orderProduct);

				// add
				orderOfferProducts.add(orderProduct);

				// get order attributes for current order product
				populateOrderAttributes(commercialOrder, orderProduct, orderAttributeDtos);

			}

			// The product list is attached only after every product and its attributes are saved.
			orderOffer.setProducts(orderOfferProducts);
			orderOfferService.update(orderOffer);
		} catch (Exception e) {
			throw new BusinessException(" can not populate order products " + e.getMessage());
		}
	}

	/**
	 * get current version of a product
	 * 
	 * @param productTemplateId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Integer getCurrentVersion(BigInteger productTemplateId) {
		try {
			// The row with the highest current_version comes first, so a product with no versions
			// makes get(0) fail. That failure is reported as a ValidationException.
			String query = "select id from cpq_product_version where product_id = :ProductTemplateId order by current_version desc";
			List<BigInteger> versionIds = productVersionService.getEntityManager().createNativeQuery(query).setParameter("ProductTemplateId", productTemplateId).getResultList();

			// intValueExact throws if the id exceeds the int range, rather than silently wrapping.
			return versionIds.get(0).intValueExact();
		} catch (Exception e) {
			throw new ValidationException(e.getMessage());
		}

	}

	/**
	 * Get product id by its code
	 * 
	 * @param productTemplateCode
	 * @return BigInteger
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private BigInteger getProductTemplateByCode(String productTemplateCode) {
		try {
			String query = "select id from cpq_product where code = :productTemplateCode ";
			@SuppressWarnings("rawtypes")
			List productIds = productTemplateService.getEntityManager().createNativeQuery(query).setParameter("productTemplateCode", productTemplateCode).getResultList();

			return (BigInteger) productIds.get(0);
		} catch (Exception e) {
			throw new ValidationException(e.getMessage());
		}

	}

	/**
	 * Populate and create order attributes
	 * 
	 * @param commercialOrder
	 * @param orderProduct
	 * @param orderAttributeDtos
	 */
	private void populateOrderAttributes(CommercialOrder commercialOrder, OrderProduct orderProduct, List<OrderAttributeDto> orderAttributeDtos) {

		List<OrderAttribute> orderProductAttributes = new ArrayList<OrderAttribute>();
		for (OrderAttributeDto orderAttributeDto : orderAttributeDtos) {
			try {
				OrderAttribute orderAttribute = new OrderAttribute();

				// link order attribute to the order
				orderAttribute.setCommercialOrder(commercialOrder);

				// set attribute
				Attribute attribute = attributeService.findByCode(orderAttributeDto.getOrderAttributeCode());
				orderAttribute.setAttribute(attribute);

				// set string value
				orderAttribute.setStringValue(orderAttributeDto.getStringValue());

				// set double value
				orderAttribute.setDoubleValue(orderAttributeDto.getDoubleValue());

				// set boolean value
				orderAttribute.setBooleanValue(orderAttributeDto.getBooleanValue());

				// link order attribute to product
				orderAttribute.setOrderProduct(orderProduct);

				// save orderAttribute
				orderAttributeService.create(orderAttribute);

				// add to list of order attributes
				orderProductAttributes.add(orderAttribute);

			} catch (Exception e) {
				// The attribute code is included so a failing element can be identified in the
				// returned message.
				throw new BusinessException(" can not create attribute for element " + orderAttributeDto.getOrderAttributeCode() + " because " + e.getMessage());
			}
		}

		// update orderProduct with the order attribute list
		orderProduct.setOrderAttributes(orderProductAttributes);
		orderProductService.update(orderProduct);
	}

	/**
	 * Check if field case Number != null
	 * 
	 * @param veModifyOrderDto
	 * @return
	 */
	private boolean isGrdOrEnedisReturnExpected(VeModifyOrderDto veModifyOrderDto) {
		boolean isReturnExpected = false;
		List<VeOrderOfferDto> orderOfferDtos = veModifyOrderDto.getVeOrderOfferDtoList();
		for (VeOrderOfferDto orderOfferDto : orderOfferDtos) {
			// A single non-blank case number on any offer is enough to return true.
			if (orderOfferDto.getCaseNumber() != null && !orderOfferDto.getCaseNumber().isBlank()) {
				isReturnExpected = true;
				break;
			}
		}
		return isReturnExpected;
	}

	/**
	 * check if order is ready (all GRD return were received)
	 * 
	 * @param commercialOrder
	 * @return
	 */
	private boolean verifyGRDReturn(CommercialOrder commercialOrder) {
		List<OrderOffer> orderOffers = commercialOrder.getOffers();
		boolean orderToValidate = true;

		for (OrderOffer orderOffer : orderOffers) {
			// The case number stored by createOrderOffer is compared with the one recorded later
			// under ve_orderoffer_podevent_case_number. If either is missing, the order is not
			// ready and nothing is changed. If they differ, the whole order is cancelled at once
			// and no later offer is checked. An order with no offers passes.
			String registeredCaseNumber = (String) orderOffer.getCfValue("ve_orderoffer_case_number");
			String podEventCaseNumber = (String) orderOffer.getCfValue("ve_orderoffer_podevent_case_number");

			// podevent not received yet
			if (registeredCaseNumber == null || podEventCaseNumber == null) {
				orderToValidate = false;
				break;
			}

			// podEvent != case number
			if (!registeredCaseNumber.equals(podEventCaseNumber)) {
				commercialOrder.setDescription("Retour GRD KO");
				commercialOrder.setStatus("CANCELED");
				commercialOrderService.update(commercialOrder);
				orderToValidate = false;
				break;
			}
		}

		return orderToValidate;
	}
}
