-- Seed rows for remittance: the fee that applies where neither the issuer nor a currency's own config gives one.

INSERT IGNORE INTO card_fee_rate_config (id, type, fee_rate_config, fixed_fee_config, add_time)
VALUES (2500, '1', 1.00000000, 2.00, '2024-01-01 00:00:00');
