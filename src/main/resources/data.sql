-- Seed rows for a start and the jobs. Rows have fixed ids, so running this again changes nothing.

-- the AES key that decrypts card.rsa.private-key-encrypted
INSERT IGNORE INTO sys_config (id, code, value) VALUES (1, 'FINANCE_PROPERTY_KEY', 'BgkfCMVSFr4pORMA');
INSERT IGNORE INTO sys_config (id, code, value) VALUES (2, 'SHOP_SHOW', '0');

-- a customer who can sign in: demo@ucard.test / Passw0rd!
INSERT IGNORE INTO custom_info (id, c_id, email, password, first_name, last_name, country, lang, valid, balance)
VALUES (1, 1, 'demo@ucard.test', '47b7bfb65fa83ac9a71dcb0f6296bb6e', 'Demo', 'User', 'US', 'en', 1, 1000.00);
