-- The host platform's own tables that no stand-in entity maps (they are read in SQL only).
create table if not exists medina_access (
    id bigserial primary key,
    subscription_id bigint references billing_subscription (id),
    acces_user_id varchar(255)
);

create table if not exists cpq_offer_component (
    id bigserial primary key,
    offer_template_id bigint references cat_offer_template (id),
    product_id bigint references cpq_product (id),
    mandatory integer
);
