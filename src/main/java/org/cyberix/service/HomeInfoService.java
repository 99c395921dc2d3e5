/*
 * Keeps HomeInfo records, which link a user account to a point of delivery, and looks them up by
 * pod. create and update both derive the record code from the two linked ids before handing the
 * entity to the base service. The lookups run named queries that share the podId parameter name:
 * one fetches the single record for a pod and user account, one tests whether any record on a pod
 * belongs to a customer account, and one picks the newest record on a pod.
 */
package org.cyberix.service;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.billing.impl.UserAccountService;

@Stateless
public class HomeInfoService extends BusinessService<HomeInfo> {
    public static final String POD_ID = "podId";

    @Inject
    private UserAccountService userAccountService;

    @Override
    public void create(HomeInfo entity) throws BusinessException {
        // The code is rebuilt only when both links are set, e.g. user account 12 and pod 7 give
        // "12-7"; otherwise any existing code is kept.
        if (Objects.nonNull(entity.getUserAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
            entity.setCode(entity.getUserAccount().getId() + "-" + entity.getPointOfDelivery().getId());
        }
        super.create(entity);
    }

    @Override
    public HomeInfo update(HomeInfo entity) throws BusinessException {
        // Same derivation as create, so relinking a record to another pod or account also changes
        // its code.
        if (Objects.nonNull(entity.getUserAccount()) && Objects.nonNull(entity.getPointOfDelivery())) {
            entity.setCode(entity.getUserAccount().getId() + "-" + entity.getPointOfDelivery().getId());
        }
        return super.update(entity);
    }

    public HomeInfo findByPodAndUsAcct(long podId, long userAccountId) throws BusinessException {
        HomeInfo homeInfo = null;
        // The named query compares against the user account entity, so the id is resolved to an
        // entity first and bound under the userAccountId name.
        UserAccount userAccount = userAccountService.findById(userAccountId);
        try {
            EntityManager entityManager = getEntityManager();
            TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPodAndUsAcct", HomeInfo.class);
            typedQuery.setParameter(POD_ID, podId);
            typedQuery.setParameter("userAccountId", userAccount);
            // No match yields null instead of an exception.
            homeInfo = typedQuery.getSingleResult();
        } catch (NoResultException e) {
            log.error("no Home Info found with pod id {} and user account id {}", podId, userAccountId);
        }
        return homeInfo;
    }

    public Boolean findByPodAndCustAcct(long podId, String customerAccountCode) throws BusinessException {
        boolean isExist = false;
        try {
            EntityManager entityManager = getEntityManager();
            TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPod", HomeInfo.class);
            typedQuery.setParameter(POD_ID, podId);
            List<HomeInfo> homesInfo = typedQuery.getResultList();
            if(homesInfo != null && !homesInfo.isEmpty()) {
                // Each record on the pod is walked through user account, billing account and
                // customer account to collect customer account codes; records under codes A and B
                // make "B" true and "C" false.
                List<UserAccount> userAccounts = homesInfo.stream().map(HomeInfo::getUserAccount).collect(Collectors.toList());
                List<String> customerAccountsCodes = userAccounts.stream().map(UserAccount::getBillingAccount).collect(Collectors.toList())
                        .stream().map(BillingAccount::getCustomerAccount).collect(Collectors.toList())
                        .stream().map(BusinessEntity::getCode).collect(Collectors.toList());
                if(customerAccountsCodes.contains(customerAccountCode)) {
                    isExist = true;
                }
            }
        } catch (NoResultException e) {
            log.debug("no Home Info found with pod id {} and customer account code {} ", podId, customerAccountCode);
        }
        return isExist;
    }

    public Optional<HomeInfo> findLastByPod(long podId) throws BusinessException {
        try {
            EntityManager entityManager = getEntityManager();
            TypedQuery<HomeInfo> typedQuery = entityManager.createNamedQuery("HomeInfo.findByPod", HomeInfo.class);
            typedQuery.setParameter(POD_ID, podId);
            List<HomeInfo> resultList = typedQuery.getResultList();
            // The record with the latest creation time in its audit data wins; an empty list gives
            // an empty Optional.
            return resultList.stream()
                    .max(Comparator.comparing(h -> h.getAuditable().getCreated()));
        } catch (NoResultException e) {
            log.error("no Home Info found with pod id {} ", podId);
            return Optional.empty();
        }
    }
}
