// Stands in for the host platform: creates a commercial order in status DRAFT, its code made from its id.
package org.cyberix.api.cpq;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.cpq.order.CommercialOrderDto;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.cpq.commercial.CommercialOrder;
import org.cyberix.model.cpq.commercial.CommercialOrderEnum;
import org.cyberix.model.crm.Seller;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.UserAccountService;
import org.cyberix.service.cpq.order.CommercialOrderService;

@Stateless
public class CommercialOrderApi {

    @Inject
    private CommercialOrderService commercialOrderService;
    @Inject
    private UserAccountService userAccountService;
    @Inject
    private BillingAccountService billingAccountService;

    public CommercialOrderDto create(CommercialOrderDto dto) {
        UserAccount userAccount = userAccountService.findByCode(dto.getUserAccountCode());
        BillingAccount billingAccount = billingAccountService.findByCode(dto.getBillingAccountCode());
        Seller seller = commercialOrderService.getEntityManager().createQuery("from Seller where code = :code", Seller.class)
                .setParameter("code", dto.getSellerCode()).getResultStream().findFirst().orElse(null);
        if (userAccount == null || billingAccount == null || seller == null) {
            throw new BusinessException("Unknown user account, billing account or seller of the commercial order");
        }
        CommercialOrder order = new CommercialOrder();
        order.setUserAccount(userAccount);
        order.setBillingAccount(billingAccount);
        order.setSeller(seller);
        order.setOrderType(dto.getOrderTypeCode());
        order.setOrderDate(dto.getOrderDate());
        order.setStatus(CommercialOrderEnum.DRAFT.name());
        commercialOrderService.create(order);
        order.setCode("CMD-" + order.getId());
        dto.setId(order.getId());
        return dto;
    }
}
