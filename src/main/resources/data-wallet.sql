-- Seed rows of the crypto wallet. Rows have fixed ids, so running this again changes nothing.

-- the crypto custodian (its stand-in): where it is, the API key, secret and passphrase, the vault,
-- the network, the paths of its API and the secret its callbacks are signed with;
-- RSA-encrypted with card.rsa.public-key
INSERT IGNORE INTO sys_ucard_config (id, code, value) VALUES (500, 'VAULTODY', 'hewPp/5aBAZ3QFVVZN4g6zXYpVGcYcD6fPw8+oX7OG6uy48F8MfCYpgVbPnA7iSLexVl3eh5NlIXT0IX7l5RZXBLbE6nyvo11F+2HhUheCuUTpe6CZ/SBe6sPdDA3eq6qhqXlKmwGv99ABIfFxKc2R7CgPRHwR7/O3rH17Zu0wF1AuL+JGd852BKg35BuzrrGu3L+vDUU1+l4QsOyc6nxPp73YH5xnosSwOUH+av9HbM6Y89w+aK6qeNPem4dM6fhfKoQqfFpdbUPntWxZ0M2WXl4/WFISJVIDNo/D1dI9cBvdWYWPM9cbASYpxRzcexXt2Hp1LSA86wyYNCItl6XSHC3cvIiTgL8/WrBlB4EfMHMEfWJtzqs7nO7oto1PcU+MAM5rIr4srG6KnvDl/pH2ju3g2ejVUdVCX2Jy+hXDJ7wll7mdlFsqYIWJUyL22RwOBiwUrcihTn1C4GkGLGujYlBlIMoublCqc+e5atz6T4v7EapoENJtKue4pfAqREUaptW+0w10N9ffUHpCFdLOT6yFbB4XPexn1taPf8QRWIG+ZlSbUsg/JCx9XL03x01nBeBAp5FaSgwB3wXI8mqBUFylRf/km38QajDCkg9ogJUy8X8MucK5ZwKOl4TzIQTMMnHwhOdZY2ogK2qql5WYo1hM+3A67zDa/3rrn7Ips=');

-- the chains a wallet takes deposits and sends withdrawals on, and the token on each
INSERT IGNORE INTO card_blockchain_config (id, alias, blockchain, currency, enable_status) VALUES (500, 'TRC20', 'tron', 'USDT', 1);
INSERT IGNORE INTO card_blockchain_config (id, alias, blockchain, currency, enable_status) VALUES (501, 'ERC20', 'ethereum', 'USDT', 1);

-- the token's rate to the wallet's dollars: type 0 deposits, 1 withdrawals
INSERT IGNORE INTO card_blockchain_rate_config (id, currency, convert_currency, type, exchange_rate, enable_status) VALUES (500, 'USDT', 'USD', '0', 1, 1);
INSERT IGNORE INTO card_blockchain_rate_config (id, currency, convert_currency, type, exchange_rate, enable_status) VALUES (501, 'USDT', 'USD', '1', 1, 1);
