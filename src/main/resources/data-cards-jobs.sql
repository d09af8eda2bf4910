-- the identity check behind the app's KYC link (KYC-SERVICE's web SDK, kyc_type 2: one link a
-- cardholder, kept), for the countries it serves
INSERT IGNORE INTO sys_config (id, code, value) VALUES (1000, 'CUSTOM_VERIFY_KYC_PROPERTY', 'ALIYUN_WEBSDK');
INSERT IGNORE INTO sys_kyc_config (id, code, country, enable, kyc_type)
VALUES (1000, 'ALIYUN_WEBSDK', 'US', 1, 2),
       (1001, 'ALIYUN_WEBSDK', 'CN', 1, 2),
       (1002, 'ALIYUN_WEBSDK', 'GB', 1, 2),
       (1003, 'ALIYUN_WEBSDK', 'HK', 1, 2);

-- the card issuer's card types (card_category 2) that the app lists, with their fee settings; under
-- the issuer's own ids, each once, so that a sync of the types (/card/types) leaves no second row
INSERT IGNORE INTO card_type (id, card_type_id, enable_status, card_category, add_time, need_card_holder, card_holder_model,
    type, recharge_min_quota, recharge_max_quota, recharge_currency, recharge_fixed_fee, recharge_fee_rate)
SELECT 1000, 111001, 1, 2, NOW(), 0, 'B2B', 'Virtual', 5.00, 2000.00, 'USD', 0.00, 1.00 FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type WHERE card_type_id = 111001);
INSERT IGNORE INTO card_type (id, card_type_id, enable_status, card_category, add_time, need_card_holder, card_holder_model,
    type, recharge_min_quota, recharge_max_quota, recharge_currency, recharge_fixed_fee, recharge_fee_rate)
SELECT 1001, 111002, 1, 2, NOW(), 1, 'B2C', 'Physical', 10.00, 5000.00, 'USD', 0.00, 1.50 FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type WHERE card_type_id = 111002);
INSERT IGNORE INTO card_type (id, card_type_id, enable_status, card_category, add_time, need_card_holder, card_holder_model,
    type, recharge_min_quota, recharge_max_quota, recharge_currency)
SELECT 1002, 111003, 1, 2, NOW(), 1, 'B2B', 'Physical', 10.00, 10000.00, 'USD' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type WHERE card_type_id = 111003);
INSERT IGNORE INTO card_type_config (id, card_type_id, is_contact, card_fee, original_card_fee, add_time)
SELECT 1000, 111001, 1, 5.00, 10.00, NOW() FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type_config WHERE card_type_id = 111001);
INSERT IGNORE INTO card_type_config (id, card_type_id, is_contact, card_fee, original_card_fee, add_time)
SELECT 1001, 111002, 1, 10.00, 20.00, NOW() FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type_config WHERE card_type_id = 111002);
