package com.oc.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OcJobHelper {



    /**
     * The "hh" pattern is the 12-hour clock, so parsing an hour above 12 with this format depends
     * on SimpleDateFormat leniency.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss";
    private static final String DEFAULT_END_DATE = "9999-12-31 23:59:59";
    private static final String CF_PRV_POD_EVENT_FOLDER_PATH = "cf_prv_pod_event_folder_path";

    private static final Logger logger = LoggerFactory.getLogger(OcJobHelper.class);

    private OcJobHelper() {
    }

    /**
     * Parsing with a ParsePosition returns null instead of throwing when the text cannot be
     * parsed, and text after the matched part is ignored.
     */
    public static Date stringToDate(String date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(date, new ParsePosition(0));
    }

    public static Date getEndDatePeriode() {
        return stringToDate(DEFAULT_END_DATE, DATE_FORMAT);
    }

    /**
     * Adds the given number of days to a date.
     *
     * @param nbJours    number of days to add
     * @param effectDate start date
     * @return the shifted date
     */
    public static Date addDaysOfMonth(int nbJours, Date effectDate) {
        Calendar calend = Calendar.getInstance();
        calend.setTime(effectDate);
        calend.add(Calendar.DAY_OF_YEAR, nbJours);

        return calend.getTime();
    }

    /**
     * Create or update CF value
     * Case of multi-version of the same custom filed value , mean
     * - get last CF value
     * - update the last on with lower active date
     * - create new one with upper date = endDate periode
     *
     * @param entity       entity
     * @param codeCfValue  codeCfValue
     * @param newCfValue   newCfValue
     * @param effectedDate effectedDate
     */
    public static void createOrUpdateCfValue(BusinessCFEntity entity, String codeCfValue,
                                             Object newCfValue, Date effectedDate) {
        logger.info("createOrUpdateCfValue for {}/{}", entity.getClass().getSimpleName(), entity.getId());
        List<CustomFieldValue> customFieldValues = entity.getCfValuesNullSafe().getValuesByCode().get(codeCfValue);
        if (customFieldValues == null) {
            customFieldValues = Collections.emptyList();
        }
        // Only the latest non-empty version is closed; its end becomes one second before
        // effectedDate, e.g. 2024-03-01 00:00:00 gives 2024-02-29 23:59:59, so the periods do not
        // overlap.
        customFieldValues.stream()
                .filter(customFieldValue -> !customFieldValue.isValueEmpty())
                .max(Comparator.comparing(CustomFieldValue::getPeriod)).ifPresent(customFieldValue -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(effectedDate);
                    calendar.add(Calendar.SECOND, -1);
                    logger.info("{} : update old value {} with new period:  {}", codeCfValue, customFieldValue.getValue(), effectedDate);
                    customFieldValue.getPeriod().setTo(calendar.getTime());
                });

        // The new version stays open until DEFAULT_END_DATE and is stored with priority 0.
        DatePeriod period = new DatePeriod(effectedDate, getEndDatePeriode());
        logger.info("{} : Create new value {} with new period:  {}", codeCfValue, newCfValue, period);
        entity.setCfValue(codeCfValue, period, 0, newCfValue);

    }

    /**
     * Parses "a:1#b:2" into {a=1, b=2}; pairs that do not split into exactly two parts are
     * skipped, but a non-numeric value throws NumberFormatException.
     */
    public static Map<String, Long> convertStringToMap(String input) {
        Map<String, Long> map = new HashMap<>();
        // Split the string by '#'
        String[] pairs = input.split("#");
        // Loop through each pair
        for (String pair : pairs) {
            // Skip empty pairs
            if (!pair.isEmpty()) {
                // Split the pair by ':'
                String[] keyValue = pair.split(":");
                // Ensure there are exactly two elements (key and value)
                if (keyValue.length == 2) {
                    String key = keyValue[0];
                    Long value = Long.parseLong(keyValue[1]);
                    map.put(key, value);
                }
            }
        }
        return map;
    }


    /**
     * Returns null when the code has no values; otherwise returns the version with the greatest
     * period, whether or not its value is empty.
     */
    public static CustomFieldValue getLastCfValue(PointOfDeliveryElec entity, String codeCfValue) {
        CustomFieldValue cfValue = null;
        CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();
        List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);

        if (CollectionUtils.isNotEmpty(values)) {
            cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElseThrow(NoSuchElementException::new);
        }
        return cfValue;
    }

    /**
     * return the path of the pod_event folder if it exists
     * else create it with folder in
     * @param appProvider
     * @param rootDir
     * @return String path
     * @throws BusinessException if the path is not defined or can't be created
     */
    public static String retrieveFolderPathOrCreateIt(Provider appProvider,String rootDir) throws BusinessException{

        String   podEventFolderPath = (String) appProvider.getCfValue(CF_PRV_POD_EVENT_FOLDER_PATH);
        if (podEventFolderPath==null) {
            logger.debug("CF {}",appProvider.getCfValuesNullSafe().asJson());
            throw new BusinessException("The path of the pod event folder is not defined CF "+CF_PRV_POD_EVENT_FOLDER_PATH+" is missing");
        }
        // rootDir and the configured path are joined without a separator, so rootDir must end with
        // one if the path does not start with one.
        String absolutePath = rootDir+podEventFolderPath;
        if (!  Files.exists(Paths.get(absolutePath))){

            logger.warn("The path of the pod event folder is not exists , will create it : {}",absolutePath);
            //create the path
            try {
               // Only a missing root triggers creation, and creating the "in" subfolder also
               // creates the root; an existing root with no "in" is left unchanged.
               Files.createDirectories(Paths.get(absolutePath+"/in"));
            } catch (IOException e) {
                logger.error("The path of the pod event folder can't be created : {}",absolutePath);
                throw new BusinessException("The path of the pod event folder can't be created : "+absolutePath);

            }
        }
        return absolutePath;
    }
    
}
