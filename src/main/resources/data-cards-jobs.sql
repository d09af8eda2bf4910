-- the identity check behind the app's KYC link (KYC-SERVICE's web SDK, kyc_type 2: one link a
-- cardholder, kept), for the countries it serves
INSERT IGNORE INTO sys_config (id, code, value) VALUES (1000, 'CUSTOM_VERIFY_KYC_PROPERTY', 'ALIYUN_WEBSDK');
INSERT IGNORE INTO sys_kyc_config (id, code, country, enable, kyc_type)
VALUES (1000, 'ALIYUN_WEBSDK', 'US', 1, 2),
       (1001, 'ALIYUN_WEBSDK', 'CN', 1, 2),
       (1002, 'ALIYUN_WEBSDK', 'GB', 1, 2),
       (1003, 'ALIYUN_WEBSDK', 'HK', 1, 2);

-- the issuer's third card type, beside the two of data-cards.sql, as a sync of the types makes it
INSERT IGNORE INTO card_type (id, card_type_id, enable_status, card_category, add_time, need_card_holder, card_holder_model,
    type, recharge_min_quota, recharge_max_quota, recharge_currency)
SELECT 1000, 111003, 1, 2, NOW(), 1, 'B2B', 'Physical', 10.00, 10000.00, 'USD' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM card_type WHERE card_type_id = 111003);
