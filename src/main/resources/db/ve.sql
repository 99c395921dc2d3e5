-- The vertical's own tables and keys, which its entities do not express. Idempotent: run at every start.

-- pod_history: the upsert of PodHistoryService inserts without an id and relies on this unique key.
alter table pod_history alter column id set default nextval('pod_history_seq');
create unique index if not exists pod_history_pod_subscription_billing_account_uk
    on pod_history (point_of_delivery_id, subscription_id, billing_account_id);

-- POD events loaded from the grid operator's files (one column per CSV header, "cf_pevent_" + header).
create table if not exists ct_pod_event (
    id bigserial primary key,
    cf_pevent_id bigint,
    cf_pevent_ext_id varchar(255),
    cf_pevent_statut_core varchar(50),
    cf_pevent_type_flux_core varchar(10),
    cf_pevent_event_date date,
    cf_pevent_event_type varchar(50),
    cf_pevent_event_nature varchar(50),
    cf_pevent_ps_load_date timestamp,
    cf_prod_event_load_date timestamp,
    cf_pevent_err_code varchar(50),
    cf_pevent_err_message varchar(255),
    cf_pevent_borne_fixe boolean,
    cf_pevent_sensible_prm boolean,
    cf_pevent_autoproducteur boolean,
    cf_pevent_autoconso_collectif boolean,
    cf_pevent_tele_oper boolean,
    cf_pevent_gps_longitude double precision,
    cf_pevent_gps_latitude double precision,
    cf_pevent_gps_altitudevaleur double precision,
    cf_pevent_gps_altitudeunite varchar(50),
    cf_pevent_gps_qualite varchar(50),
    cf_pevent_date_der_modif_fta date,
    cf_pevent_date_der_augment_ps date,
    cf_pevent_date_der_diminu_ps date,
    cf_pevent_date_coup date,
    cf_pevent_date_premiere_pose_linky date,
    cf_pevent_puiss_souscrite bigint,
    cf_pevent_coeff_lecture_compt bigint,
    cf_pevent_niv_ouvert_compt bigint,
    cf_pevent_intensite_disjoncteur bigint,
    cf_pevent_puiss_raccord bigint,
    cf_pevent_puiss_lim bigint,
    cf_pevent_id_struct_horos varchar(255),
    cf_pevent_code_insee varchar(50),
    cf_pevent_cat_client varchar(50),
    cf_pevent_cal_four varchar(50),
    cf_pevent_car varchar(255),
    cf_pevent_segment_prm varchar(50),
    cf_pevent_profil varchar(50),
    cf_pevent_fta varchar(50),
    cf_pevent_id_affaire varchar(255),
    cf_pevent_calibre_disjoncteur varchar(50),
    cf_pevent_etat_contractuel_enedis varchar(50),
    cf_pevent_residence_client varchar(50),
    cf_pevent_domaine_tension varchar(50),
    cf_pevent_type_hebergement varchar(50),
    cf_pevent_num_depannage varchar(50),
    cf_pevent_tension_livraison varchar(50),
    cf_pevent_ps_1 bigint, cf_pevent_ps_classe_1 varchar(50),
    cf_pevent_ps_2 bigint, cf_pevent_ps_classe_2 varchar(50),
    cf_pevent_ps_3 bigint, cf_pevent_ps_classe_3 varchar(50),
    cf_pevent_ps_4 bigint, cf_pevent_ps_classe_4 varchar(50),
    cf_pevent_ps_5 bigint, cf_pevent_ps_classe_5 varchar(50),
    cf_pevent_ps_6 bigint, cf_pevent_ps_classe_6 varchar(50),
    cf_pevent_ps_7 bigint, cf_pevent_ps_classe_7 varchar(50),
    cf_pevent_ps_8 bigint, cf_pevent_ps_classe_8 varchar(50)
);

-- Accounting provision lines, one report id (ddMMyyyy) per report end date.
create table if not exists ct_accounting_provision_detail (
    id bigserial primary key,
    report_id varchar(8),
    subscription_code varchar(255),
    start_report_date date,
    end_report_date date,
    amount numeric(23, 12),
    poste_compt_code bigint,
    poste_compt_label varchar(255),
    tax varchar(10),
    client_account bigint,
    offer_version varchar(255),
    price_level varchar(255),
    ps bigint,
    monthly varchar(50),
    positive boolean,
    exported boolean,
    export_date timestamp
);

-- Tickets, their notes and categories.
create table if not exists ct_tkt_categories (
    id bigserial primary key,
    code varchar(255) not null unique,
    description varchar(255)
);

create table if not exists ct_tkt_ticket (
    id bigserial primary key,
    cf_tkt_creation_user varchar(255),
    cf_tkt_date_time_creation timestamp,
    cf_tkt_client_id bigint,
    cf_tkt_status varchar(50),
    cf_tkt_category_id bigint references ct_tkt_categories (id),
    cf_tkt_subscription_id bigint,
    cf_tkt_assigned_team varchar(255),
    cf_tkt_channel varchar(255)
);

create table if not exists ct_tkt_note (
    id bigserial primary key,
    cf_tktnot_visibility boolean,
    cf_tktnot_date_time_creation timestamp,
    cf_tktnot_creation_user varchar(255),
    cf_tktnot_ticketid bigint references ct_tkt_ticket (id),
    cf_tktnot_note text
);

-- Valuation coefficients and spot prices.
create table if not exists vet_coef_fee (
    id bigserial primary key,
    value numeric(23, 12),
    enable boolean,
    type_fee varchar(50),
    type_profil varchar(50),
    type_energie varchar(50),
    valid_from date
);

create table if not exists vet_prix_spotg (
    id bigserial primary key,
    value numeric(23, 12),
    enable boolean,
    valid_from timestamp,
    valid_to timestamp
);

-- valuation settings and rates
-- vet_valo_config: one row per setting (RATE_TABLE, VALID_FROM_COLUMN, VALID_TO_COLUMN, PRICE_COLUMN,
-- CHARGE_CODE_COLUMN: value holds the name) and one row per criterion (ONE_VALUE_RULE or
-- MANY_VALUES_RULE: value holds the rate column, cf_code the subscription custom field).
create table if not exists vet_valo_config (
    id bigserial primary key,
    setting varchar(50) not null,
    value varchar(255) not null,
    cf_code varchar(255)
);

-- Rates by charge, valid from valid_from (inclusive) to valid_to (exclusive), open when null.
create table if not exists vet_valo_rate (
    id bigserial primary key,
    charge_code varchar(255) not null,
    valid_from date,
    valid_to date,
    price numeric(23, 12),
    option_tarifaire varchar(50),
    ps_classe varchar(50)
);
