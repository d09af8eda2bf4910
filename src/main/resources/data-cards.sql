-- card types of the card issuer (card_category 2) that the app lists, with their fee settings; under
-- the issuer's own ids, each once, so that a sync of the types (/card/types) leaves no second row
INSERT IGNORE INTO card_type (id, card_type_id, enable_status, card_category, add_time, need_card_holder, card_holder_model,
    type, recharge_min_quota, recharge_max_quota, recharge_currency, recharge_fixed_fee, recharge_fee_rate)
SELECT 100, 111002, 1, 2, NOW(), 1, 'B2C', 'Physical', 10.00, 5000.00, 'USD', 0.00, 1.50 FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type WHERE card_type_id = 111002);
INSERT IGNORE INTO card_type (id, card_type_id, enable_status, card_category, add_time, need_card_holder, card_holder_model,
    type, recharge_min_quota, recharge_max_quota, recharge_currency, recharge_fixed_fee, recharge_fee_rate)
SELECT 101, 111001, 1, 2, NOW(), 0, 'B2B', 'Virtual', 5.00, 2000.00, 'USD', 0.00, 1.00 FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type WHERE card_type_id = 111001);
INSERT IGNORE INTO card_type_config (id, card_type_id, is_contact, card_fee, original_card_fee, add_time)
VALUES (100, 111002, 1, 10.00, 20.00, NOW()),
       (101, 111001, 1, 5.00, 10.00, NOW());

-- the identity documents a cardholder of each country may register with
INSERT IGNORE INTO card_id_type_config (id, code, id_type)
VALUES (100, 'US', 'PASSPORT,ID_CARD,DRIVERS'),
       (101, 'CN', 'ID_CARD,PASSPORT'),
       (102, 'HK', 'ID_CARD,PASSPORT'),
       (103, 'GB', 'PASSPORT,DRIVERS,RESIDENCE_PERMIT');
